/*
 * Serializable record for one goods listing: goods id, game name, game and goods icons, integer
 * price, sale and publish times.
 */
package com.drararia.sy233.home.game.model;

import java.io.Serializable;

public class GoodModel implements Serializable{
    //商品id
    public String goodsId = "";
    //游戏名称
    public String gameName = "";
    //游戏图标
    public String gameIcon = "";
    //商品图标
    public String goodsIcon = "";
    //商品价格
    public int goodsPrice;
    //售卖时间
    public long onsaleTime;
    //发布日期
    public long publishDate;
    //游戏服务
    public String gameSerice = "";

}

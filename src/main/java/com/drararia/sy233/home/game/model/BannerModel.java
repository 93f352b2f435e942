/*
 * Serializable banner entry holding a title, image path, related id, display type and linked
 * GameInfo.
 */
package com.drararia.sy233.home.game.model;

import java.io.Serializable;

/**
 * 轮播图
 */

public class BannerModel implements Serializable{
    public String title = "";//标题
    public String imagePath = "";
    public String referId = "";//关联id
    public int showType;//banner类型
    public GameInfo gameMap;//游戏
}

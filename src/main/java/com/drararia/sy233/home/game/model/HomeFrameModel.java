package com.drararia.sy233.home.game.model;

/**
 * String fields start empty, so an unset value reads as an empty string.
 */
public class HomeFrameModel {

    //置顶的Id
    public String topId = "";
    //专题、游戏或H5链接的Id
    public String targetId = "";
    //评论id
    public String remarkId = "";
    //类型
    public int type;
    //大图
    public String imgPath = "";
    //标题
    public String title = "";
}

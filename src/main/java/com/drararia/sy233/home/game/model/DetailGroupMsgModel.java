/*
 * Plain holder for an icon, nickname and group message, all defaulting empty.
 */
package com.drararia.sy233.home.game.model;

public class DetailGroupMsgModel {
    public String usericon = "";
    public String nickname = "";
    public String groupMessage = "";
}

/*
 * Trial-play message fields; strings default empty and the two int fields to zero.
 */
package com.drararia.sy233.home.game.model;

public class TryPlayModel {
    public String gameName = "";
    public String messageType = "";
    public String nickname = "";
    public String iconPath = "";
    public String serviceName = "";
    public int taskReward;
    public int roleRequirement;
}

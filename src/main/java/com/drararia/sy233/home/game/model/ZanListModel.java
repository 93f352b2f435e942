package com.drararia.sy233.home.game.model;

import java.io.Serializable;

/**
 * A user in a list of people (likes, fans, follows, players). certification "0" marks an official
 * account; attentionState is how the current user follows this one ("0" not at all, "1" following,
 * "2" following each other).
 */
public class ZanListModel implements Serializable {
    static final long serialVersionUID = 1L;

    public String userId = "";
    public String nickname = "";
    public String userIcon = "";
    public String introduction = "";
    public String certification = "";
    public String attentionState = "0";

    public String getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getCertification() {
        return certification;
    }

    public String getAttentionState() {
        return attentionState;
    }
}

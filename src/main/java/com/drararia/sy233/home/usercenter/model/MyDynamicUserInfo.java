/*
 * Holds one user's public profile as a viewer sees it, with getter and setter pairs over private
 * fields. Strings start as "" and counts at 0. attentionState keeps the follow relation as text,
 * so callers compare it against "0", "1" or "2". toString prints only the id, the nickname and the
 * follow state, leaving the rest out of logs.
 */
package com.drararia.sy233.home.usercenter.model;

/**
 * A user's public page as others see it: profile, follow counts, the viewer's follow state
 * ("0" not following, "1" following, "2" each other) and how much he has done of each kind.
 */
public class MyDynamicUserInfo {
    private String uid = "";
    private String nickname = "";
    private String icon = "";
    private String introduction = "";
    private String certification = "";
    private String officialDescription = "";
    /**
     * follower and fans are kept as two separate counts.
     */
    private int follower;
    private int fans;
    /**
     * Starts as "", which matches none of the three states until the server fills it in.
     */
    private String attentionState = "";
    /**
     * The four myTotal counts give how many of each kind the user has; each stays 0 if the reply
     * leaves it out.
     */
    private int myTotalPlayedGame;
    private int myTotalComment;
    private int myTotalGoods;
    private int myTotalPost;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getCertification() {
        return certification;
    }

    public void setCertification(String certification) {
        this.certification = certification;
    }

    public String getOfficialDescription() {
        return officialDescription;
    }

    public void setOfficialDescription(String officialDescription) {
        this.officialDescription = officialDescription;
    }

    public int getFollower() {
        return follower;
    }

    public void setFollower(int follower) {
        this.follower = follower;
    }

    public int getFans() {
        return fans;
    }

    public void setFans(int fans) {
        this.fans = fans;
    }

    public String getAttentionState() {
        return attentionState;
    }

    public void setAttentionState(String attentionState) {
        this.attentionState = attentionState;
    }

    public int getMyTotalPlayedGame() {
        return myTotalPlayedGame;
    }

    public void setMyTotalPlayedGame(int myTotalPlayedGame) {
        this.myTotalPlayedGame = myTotalPlayedGame;
    }

    public int getMyTotalComment() {
        return myTotalComment;
    }

    public void setMyTotalComment(int myTotalComment) {
        this.myTotalComment = myTotalComment;
    }

    public int getMyTotalGoods() {
        return myTotalGoods;
    }

    public void setMyTotalGoods(int myTotalGoods) {
        this.myTotalGoods = myTotalGoods;
    }

    public int getMyTotalPost() {
        return myTotalPost;
    }

    public void setMyTotalPost(int myTotalPost) {
        this.myTotalPost = myTotalPost;
    }

    @Override
    public String toString() {
        // Prints only three fields, e.g. "MyDynamicUserInfo{uid=5, nickname=a, attentionState=1}".
        return "MyDynamicUserInfo{uid=" + uid + ", nickname=" + nickname + ", attentionState=" + attentionState + "}";
    }
}

/*
 * Holds one of the user's game comments for display. Several counts and flags are kept as strings
 * ("0", "1", star numbers), so callers compare them as text or parse them before doing arithmetic.
 * Defaults mean a comment the server leaves unfilled shows no stars, is not picked as great, and
 * has no replies.
 */
package com.drararia.sy233.home.usercenter.model;

/**
 * One of a user's game comments: the game, the text and its stars ("1" to "5"), when it was
 * written (milliseconds), whether it was picked as a great comment ("0", with its level 1-5),
 * its likes (and whether the viewer liked it) and how many replies it has.
 */
public class MyCommentModel {
    private String commentId = "";
    private String gameId = "";
    private String gameName = "";
    private String iconPath = "";
    private String content = "";
    /**
     * Defaults to "0", which lies outside the 1 to 5 range and so stands for no rating.
     */
    private String starNum = "0";
    /**
     * Milliseconds, e.g. 1000 is one second after the epoch.
     */
    private long publishTime;
    /**
     * Defaults to "1", so a comment counts as great only when the server sends "0".
     */
    private String isGreate = "1";
    /**
     * Meaningful only when isGreate is "0"; otherwise it stays 0.
     */
    private int greateCommLevel;
    /**
     * Whether the viewing user has liked the comment, held apart from the total count.
     */
    private boolean liked;
    private int totalLike;
    /**
     * A string unlike totalLike, so it must be parsed before being added to or compared by size.
     */
    private String totalReplys = "0";

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getStarNum() {
        return starNum;
    }

    public void setStarNum(String starNum) {
        this.starNum = starNum;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public String getIsGreate() {
        return isGreate;
    }

    public void setIsGreate(String isGreate) {
        this.isGreate = isGreate;
    }

    public int getGreateCommLevel() {
        return greateCommLevel;
    }

    public void setGreateCommLevel(int greateCommLevel) {
        this.greateCommLevel = greateCommLevel;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public int getTotalLike() {
        return totalLike;
    }

    public void setTotalLike(int totalLike) {
        this.totalLike = totalLike;
    }

    public String getTotalReplys() {
        return totalReplys;
    }

    public void setTotalReplys(String totalReplys) {
        this.totalReplys = totalReplys;
    }
}

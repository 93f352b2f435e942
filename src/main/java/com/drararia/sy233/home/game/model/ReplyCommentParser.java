/*
 * Holds one comment as shown on its detail page: the author, text, rating, images, the users who
 * liked it and its replies. It also holds the like total and whether the current user liked it.
 * Text fields start as empty strings and likeList as an empty list, so a field the data leaves out
 * reads as empty rather than null. imgList and replyList have no default and stay null.
 */
package com.drararia.sy233.home.game.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A comment with its replies and the users who liked it (getCommentReply): the comment detail page.
 */
public class ReplyCommentParser {
    private String commentId = "";
    private String gameId = "";
    private String userId = "";
    private String nickname = "";
    private String userIcon = "";
    private String content = "";
    /**
     * The star rating is kept as text, defaulting to "0", so a reader that needs a number must
     * parse it.
     */
    private String starNum = "0";
    /**
     * Defaults to 0 when the data has no publish time.
     */
    private long publishTime;
    private String isGreate = "";
    private int greateCommLevel;
    private String certification = "";
    /**
     * Unlike likeList, imgList and replyList start null and must be checked before use.
     */
    private List<String> imgList;
    private List<LikeListEntity> likeList = new ArrayList<>();
    private List<ReplyCommentModel> replyList;
    /**
     * totalLike and isLiked are public as well as having accessors, so they can be changed
     * directly or through setTotalLike and setLiked; both ways touch the same field.
     */
    public int totalLike;
    public boolean isLiked;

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

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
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

    public String getCertification() {
        return certification;
    }

    public void setCertification(String certification) {
        this.certification = certification;
    }

    public List<String> getImgList() {
        return imgList;
    }

    public void setImgList(List<String> imgList) {
        this.imgList = imgList;
    }

    public List<LikeListEntity> getLikeList() {
        return likeList;
    }

    public void setLikeList(List<LikeListEntity> likeList) {
        this.likeList = likeList;
    }

    public List<ReplyCommentModel> getReplyList() {
        return replyList;
    }

    public void setReplyList(List<ReplyCommentModel> replyList) {
        this.replyList = replyList;
    }

    public int getTotalLike() {
        return totalLike;
    }

    public void setTotalLike(int totalLike) {
        this.totalLike = totalLike;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public void setLiked(boolean liked) {
        isLiked = liked;
    }

    /**
     * A user who liked the comment.
     */
    public static class LikeListEntity {
        /**
         * Both fields are public and have no default, so an entry missing from the data holds
         * null.
         */
        public String userIcon;
        public String userId;

        public String getUserIcon() {
            return userIcon;
        }

        public void setUserIcon(String userIcon) {
            this.userIcon = userIcon;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }
}

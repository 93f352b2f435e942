/*
 * Bean for one comment, with private fields behind getters and setters, a public totalLike and
 * isLiked that can also be set directly, a nested LikeListEntity for a liker's icon and id, and
 * lists of images, likers and replies. Fields with initializers start as empty text, and
 * totalReplys starts as "0". nickname, commentId, userIcon, starNum, certification, userLevel and
 * the three lists start null until a setter runs.
 */
package com.drararia.sy233.home.game.model;

import java.util.List;

/**
 * 评论
 */

public class CommentModel {
    private String gameId="";//游戏id
    private long publishTime = 0;//评论发布时间
    /**
     * Held as a String here, unlike the boolean isGreate in GameCommentModel.
     */
    private String isGreate ="";
    /**
     * The reply count is kept as text, not a number, so callers must parse it before doing
     * arithmetic.
     */
    private String totalReplys = "0";//回复数
    /**
     * Public and also exposed through getTotalLike and setTotalLike; both paths change the same
     * field.
     */
    public int totalLike = 0;
    private String userId = "";//用户id
    /**
     * isLiked() and setLiked() are the bean-style accessors for this public field.
     */
    public boolean isLiked;//是否喜欢
    private int guestLikes;
    private String content = "";//评论内容
    private String gameName = "";//游戏名称
    private String nickname;
    private String commentId;
    private String userIcon;
    /**
     * An int level, separate from the isGreate text flag.
     */
    private int greateCommLevel; //良心评论级别
    private String starNum;
    private String certification;
    private String userLevel;


    public int getGreateCommLevel() {
        return greateCommLevel;
    }

    public void setGreateCommLevel(int greateCommLevel) {
        this.greateCommLevel = greateCommLevel;
    }

    public String getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(String userLevel) {
        this.userLevel = userLevel;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public void setLiked(boolean liked) {
        isLiked = liked;
    }

    public String getCertification() {
        return certification;
    }

    public void setCertification(String certification) {
        this.certification = certification;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }


    /**
     * Minimal liker record with an icon path and a user id, both null until set.
     */
    public static class LikeListEntity {

        private String iconPath;
        private String userId;

        public void setIconPath(String iconPath) {
            this.iconPath = iconPath;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getIconPath() {
            return iconPath;
        }

        public String getUserId() {
            return userId;
        }
    }

    /**
     * Stores the given list reference as it is, so later changes made by the caller show through
     * getImgList.
     */
    public void setImgList(List<String> imgList) {
        this.imgList = imgList;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public void setIsGreate(String isGreate) {
        this.isGreate = isGreate;
    }

    public void setTotalReplys(String totalReplys) {
        this.totalReplys = totalReplys;
    }

    public void setTotalLike(int totalLike) {
        this.totalLike = totalLike;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setGuestLikes(int guestLikes) {
        this.guestLikes = guestLikes;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public void setStarNum(String starNum) {
        this.starNum = starNum;
    }

    public void setLikeList(List<LikeListEntity> likeList) {
        this.likeList = likeList;
    }

    public void setReplyList(List<ReplyModel> replyList) {
        this.replyList = replyList;
    }

    /**
     * These fields are declared after their setters, but with no initializer each list getter
     * returns null until its setter has run.
     */
    private List<String> imgList;
    private List<LikeListEntity> likeList;
    private List<ReplyModel> replyList;

    public String getGameId() {
        return gameId;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public String getIsGreate() {
        return isGreate;
    }

    public int getTotalLike() {
        return totalLike;
    }

    public String getUserId() {
        return userId;
    }

    public int getGuestLikes() {
        return guestLikes;
    }

    public String getContent() {
        return content;
    }

    public String getGameName() {
        return gameName;
    }

    public String getTotalReplys() {
        return totalReplys;
    }

    public String getNickname() {
        return nickname;
    }

    public String getCommentId() {
        return commentId;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public String getStarNum() {
        return starNum;
    }

    /**
     * Returns the stored reference, not a copy.
     */
    public List<LikeListEntity> getLikeList() {
        return likeList;
    }

    public List<ReplyModel> getReplyList() {
        return replyList;
    }

    public List<String> getImgList() {
        return imgList;
    }
}

/*
 * Record for a reply: sender and receiver ids and nicknames, reply id, content, publish time,
 * total and guest like counts, and the users who liked it. All state is private and reached
 * through paired getters and setters. Its LikeListEntity is a standalone class with its own icon
 * path and user id.
 */
package com.drararia.sy233.home.game.model;

import java.util.List;

public class ReplyModel {
    private String userNickSend = "";
    private String userNickReceive = "";
    private String replyId = "";
    private long publishDate;
    private int totalLike;
    private String userIdSend = "";

    private int guestLikes;
    /**
     * Unlike the string fields, it has no default and stays null until setLikeList is called.
     */
    private List<LikeListEntity> likeList;
    private String replyContent = "";
    private String userIdReceive = "";

    public void setUserNickSend(String userNickSend) {
        this.userNickSend = userNickSend;
    }

    public void setUserNickReceive(String userNickReceive) {
        this.userNickReceive = userNickReceive;
    }

    public void setReplyId(String replyId) {
        this.replyId = replyId;
    }

    public void setPublishDate(long publishDate) {
        this.publishDate = publishDate;
    }

    public void setTotalLike(int totalLike) {
        this.totalLike = totalLike;
    }

    public void setUserIdSend(String userIdSend) {
        this.userIdSend = userIdSend;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }

    public void setGuestLikes(int guestLikes) {
        this.guestLikes = guestLikes;
    }

    public void setUserIdReceive(String userIdReceive) {
        this.userIdReceive = userIdReceive;
    }

    public void setLikeList(List<LikeListEntity> likeList) {
        this.likeList = likeList;
    }

    public String getUserNickSend() {
        return userNickSend;
    }

    public String getUserNickReceive() {
        return userNickReceive;
    }

    public String getReplyId() {
        return replyId;
    }

    public long getPublishDate() {
        return publishDate;
    }

    public int getTotalLike() {
        return totalLike;
    }

    public String getUserIdSend() {
        return userIdSend;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public int getGuestLikes() {
        return guestLikes;
    }

    public String getUserIdReceive() {
        return userIdReceive;
    }

    public List<LikeListEntity> getLikeList() {
        return likeList;
    }

    /**
     * Standalone liker entry, unrelated to ReplyCommentModel.LikeListEntity.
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
}

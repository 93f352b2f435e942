/*
 * Record for one reply to a comment: sender and receiver ids and nicknames, sender icon, level and
 * certification, content, the quoted content being replied to, publish time, like counts and the
 * users who liked it. The nested LikeListEntity subclasses ReplyCommentParser.LikeListEntity and
 * overrides the user id accessors to use its own public field, so likeList entries can also be
 * handled as the parent type.
 */
package com.drararia.sy233.home.game.model;

import java.util.List;

public class ReplyCommentModel {
    private String certification;
    private int guestLikes;
    /**
     * Public and also exposed through isReplyLiked and setReplyLiked, so either path reads and
     * writes the same flag.
     */
    public boolean isReplyLiked;
    /**
     * Null until setLikeList is called, and the getter then returns null.
     */
    private List<LikeListEntity> likeList;
    private long publishDate;
    private String replyId;
    private String toReceiveContent;
    private int totalLike;
    private String userIcon;
    private String userIdReceive;
    private String userIdSend;
    private String userLevel;
    private String userNickReceive;
    private String userNickSend;
    /**
     * Only string field with an empty-string default. The other strings start as null.
     */
    private String replyContent = "";

    public boolean isReplyLiked() {
        return isReplyLiked;
    }

    public void setReplyLiked(boolean replyLiked) {
        isReplyLiked = replyLiked;
    }

    public String getToReceiveContent() {
        return toReceiveContent;
    }

    public void setToReceiveContent(String toReceiveContent) {
        this.toReceiveContent = toReceiveContent;
    }

    public String getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(String userLevel) {
        this.userLevel = userLevel;
    }

    public String getCertification() {
        return certification;
    }

    public void setCertification(String certification) {
        this.certification = certification;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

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
     * Declares its own iconPath and userId and routes setUserId and getUserId to them. Values
     * stored here are reached through the overridden accessors, whichever reference type is used.
     */
    public static class LikeListEntity extends ReplyCommentParser.LikeListEntity {
        public String iconPath;
        public String userId;

        public void setIconPath(String iconPath) {
            this.iconPath = iconPath;
        }

        @Override
        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getIconPath() {
            return iconPath;
        }

        @Override
        public String getUserId() {
            return userId;
        }
    }
}

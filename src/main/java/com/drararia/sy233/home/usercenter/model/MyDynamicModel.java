/*
 * Holds one entry of a user's activity feed. The category decides which group of fields carries
 * the data: game fields, gift fields, comment fields, article fields, the public trade, coupon,
 * points and post fields. Fields that do not apply to an entry keep their defaults. Every String
 * starts as "", the numbers start at 0, and coverPicturePath starts as an empty list, so readers
 * can use any field without a null check.
 */
package com.drararia.sy233.home.usercenter.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of a user's activity. category tells what he did: 0 played a game, 1 took a gift, 2
 * commented on a game, 3 published an article, 5 traded an account (status, roleState), 6 booked
 * a game, 7 took a coupon, 8 exchanged points, 9 posted. Dates are in milliseconds and money in
 * fen.
 */
public class MyDynamicModel {
    /**
     * A string, so it is compared as text, e.g. "9" for a post.
     */
    private String category = "";
    /**
     * A timestamp in milliseconds, held in a long.
     */
    private long publishDate;
    private String gameId = "";
    private String gameIcon = "";
    private String gameName = "";
    private String gameDiscount = "";
    private String gameDescShort = "";
    private String giftId = "";
    private String giftName = "";
    private String giftDetail = "";
    private String commentId = "";
    /**
     * The stars of the game comment, kept as text like MyCommentModel's starNum.
     */
    private String stars = "";
    private String content = "";
    /**
     * An int, unlike the string kind in MessageModel.
     */
    private int kind;
    private String informId = "";
    private String title = "";
    private String videoPath = "";
    private String videoIcon = "";
    private int videoSize;
    private int videoDuration;
    /**
     * The getter returns this list itself, so changes made by a caller show up in the model; the
     * setter swaps the reference, and a null passed in is stored as is.
     */
    private List<String> coverPicturePath = new ArrayList<>();

    public String goodsId = "";
    public String goodsTitle = "";
    /**
     * In fen; together with the goods fields, status and roleState, it describes the account
     * trade.
     */
    public long goodsPrice;
    public String txService = "";
    public int status;
    public int roleState;
    /**
     * Money in fen.
     */
    public long income;
    public String couponId = "";
    public String couponName = "";
    /**
     * Held in a long like the dates.
     */
    public long limitTime;
    public String commodityId = "";
    public String commodityName = "";
    /**
     * The points spent in a points exchange.
     */
    public int pointsValue;
    /**
     * postId, moduleId, postTitle and postImg together describe the post entry.
     */
    public String postId = "";
    public String moduleId = "";
    public String postTitle = "";
    public String postImg = "";
    /**
     * Marks whether the post is a video.
     */
    public boolean video;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public long getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(long publishDate) {
        this.publishDate = publishDate;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getGameIcon() {
        return gameIcon;
    }

    public void setGameIcon(String gameIcon) {
        this.gameIcon = gameIcon;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getGameDiscount() {
        return gameDiscount;
    }

    public void setGameDiscount(String gameDiscount) {
        this.gameDiscount = gameDiscount;
    }

    public String getGameDescShort() {
        return gameDescShort;
    }

    public void setGameDescShort(String gameDescShort) {
        this.gameDescShort = gameDescShort;
    }

    public String getGiftId() {
        return giftId;
    }

    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public String getGiftDetail() {
        return giftDetail;
    }

    public void setGiftDetail(String giftDetail) {
        this.giftDetail = giftDetail;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getStars() {
        return stars;
    }

    public void setStars(String stars) {
        this.stars = stars;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public String getInformId() {
        return informId;
    }

    public void setInformId(String informId) {
        this.informId = informId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getVideoIcon() {
        return videoIcon;
    }

    public void setVideoIcon(String videoIcon) {
        this.videoIcon = videoIcon;
    }

    public int getVideoSize() {
        return videoSize;
    }

    public void setVideoSize(int videoSize) {
        this.videoSize = videoSize;
    }

    public int getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(int videoDuration) {
        this.videoDuration = videoDuration;
    }

    public List<String> getCoverPicturePath() {
        return coverPicturePath;
    }

    public void setCoverPicturePath(List<String> coverPicturePath) {
        this.coverPicturePath = coverPicturePath;
    }
}

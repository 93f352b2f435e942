/*
 * Holds one notice as the list and delete code use it. The server data sits in private fields
 * behind getter and setter pairs, while the public fields are read and written directly. Every
 * String field starts as "" and every number as 0, so a field the reply leaves out reads as empty
 * rather than null. Of all these fields, the shown screen changes only caseInt and cb_message.
 */
package com.drararia.sy233.home.usercenter.model;

/**
 * One notice in the message lists: an interaction (caseInt 0 like, 1 follow, 2 comment, the
 * comment's action telling game comments 1-2 from post comments 3-4), a game notice or a system
 * notice (told apart by type). Dates are in milliseconds and prices in fen. cb_message is the
 * row's selection while the list is edited.
 */
public class MessageModel {
    /**
     * This is the id the delete request sends. The screen joins the picked ids with commas, in
     * list order.
     */
    private String msgId = "";
    /**
     * A string, so it is compared as text when telling game notices from system notices.
     */
    private String type = "";
    /**
     * Only comment interactions use this, to tell which kind of comment it was.
     */
    private int action;
    /**
     * A timestamp in milliseconds, held in a long because such values exceed the int range.
     */
    private long date;
    private String uId = "";
    private String nickname = "";
    private String icon = "";
    private String certification = "";
    private String userName = "";
    private String content = "";
    /**
     * This field and the public reply fields hold the two sides of an interaction, kept separate
     * from content.
     */
    private String toReceiveContent = "";
    private String commentId = "";
    private String gameId = "";
    private String gameIcon = "";
    private String discount = "";
    private String msgContent = "";
    private String title = "";
    private String url = "";
    private String kind = "";
    private String informId = "";
    private String videoPath = "";
    private String videoIcon = "";
    private int videoSize;
    private int videoDuration;
    private String goodsId = "";
    private String goodsTitle = "";
    /**
     * In fen, so 1999 stands for 19.99 yuan.
     */
    private long goodsPrice;
    private String txService = "";

    /**
     * For likes, follows and comments the screen overwrites this with the list's kind, so any
     * value from the server is lost for those lists.
     */
    public int caseInt;
    /**
     * False until the row is picked. The screen counts the true ones, sends their ids when
     * deleting, and removes them once the delete succeeds.
     */
    public boolean cb_message;
    public String gameName = "";
    public String replyContent = "";
    public String replyUserNickname = "";
    public String userNickname = "";
    public String userIcon = "";
    public String postId = "";
    public String moduleId = "";
    public String postTitle = "";
    public String pointContent = "";
    public String couponId = "";
    /**
     * Marks whether the post the notice is about is a video; it is stored alongside the post
     * fields.
     */
    public boolean video;
    public String floor = "";

    /**
     * Used when building the comma-joined id list for deletion.
     */
    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getuId() {
        return uId;
    }

    public void setuId(String uId) {
        this.uId = uId;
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

    public String getCertification() {
        return certification;
    }

    public void setCertification(String certification) {
        this.certification = certification;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getToReceiveContent() {
        return toReceiveContent;
    }

    public void setToReceiveContent(String toReceiveContent) {
        this.toReceiveContent = toReceiveContent;
    }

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

    public String getGameIcon() {
        return gameIcon;
    }

    public void setGameIcon(String gameIcon) {
        this.gameIcon = gameIcon;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getInformId() {
        return informId;
    }

    public void setInformId(String informId) {
        this.informId = informId;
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

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsTitle() {
        return goodsTitle;
    }

    public void setGoodsTitle(String goodsTitle) {
        this.goodsTitle = goodsTitle;
    }

    public long getGoodsPrice() {
        return goodsPrice;
    }

    public void setGoodsPrice(long goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public String getTxService() {
        return txService;
    }

    public void setTxService(String txService) {
        this.txService = txService;
    }

    /**
     * gameName and replyContent are public fields that also have getters; no other public field
     * here has one.
     */
    public String getGameName() {
        return gameName;
    }

    public String getReplyContent() {
        return replyContent;
    }
}

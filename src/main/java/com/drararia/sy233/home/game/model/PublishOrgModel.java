/*
 * Private-field record for a published comment or review: first and "greate" flags as ints, text
 * content, star count kept as a string, an image list, a forbidden flag as a string and a comment
 * id. Every field is read and written through paired getters and setters.
 */
package com.drararia.sy233.home.game.model;

import java.util.List;

public class PublishOrgModel {
    private int isFirst;
    private int isGreate;
    private String content;
    private String starNum;
    private List<String> imgList;
    private String isForbidden;

    public String getIsForbidden() {
        return isForbidden;
    }

    public void setIsForbidden(String isForbidden) {
        this.isForbidden = isForbidden;
    }

    /**
     * The only field given an empty-string default. content, starNum, imgList and isForbidden stay
     * null until set.
     */
    private String commentId = "";

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public void setIsFirst(int isFirst) {
        this.isFirst = isFirst;
    }

    public void setIsGreate(int isGreate) {
        this.isGreate = isGreate;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setStarNum(String starNum) {
        this.starNum = starNum;
    }

    public void setImgList(List<String> imgList) {
        this.imgList = imgList;
    }

    public int getIsFirst() {
        return isFirst;
    }

    public int getIsGreate() {
        return isGreate;
    }

    public String getContent() {
        return content;
    }

    public String getStarNum() {
        return starNum;
    }

    public List<String> getImgList() {
        return imgList;
    }
}

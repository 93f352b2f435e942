/*
 * Holds one page of a game's comments together with the game's score figures; it is filled through
 * its setters and read through its getters.
 */
package com.drararia.sy233.home.game.model;

import java.util.List;

/**
 * A page of a game's comments (getGameComment) with the game's score summary: the number of
 * comments, the average score and how many comments gave one to five stars.
 */
public class CommentParser {
    /**
     * Stays null until set, so a reader must check it before iterating.
     */
    private List<CommentModel> gameCommentReplyList;
    private int totalComments;
    /**
     * Kept as a float so an average such as 4.5 keeps its fraction.
     */
    private float commentScore;
    /**
     * star1 to star5 are separate counters, one per star value; any that is never set stays 0, so
     * a game without ratings shows all zeros.
     */
    private int star1;
    private int star2;
    private int star3;
    private int star4;
    private int star5;

    public List<CommentModel> getGameCommentReplyList() {
        return gameCommentReplyList;
    }

    public void setGameCommentReplyList(List<CommentModel> gameCommentReplyList) {
        this.gameCommentReplyList = gameCommentReplyList;
    }

    public int getTotalComments() {
        return totalComments;
    }

    public void setTotalComments(int totalComments) {
        this.totalComments = totalComments;
    }

    public float getCommentScore() {
        return commentScore;
    }

    public void setCommentScore(float commentScore) {
        this.commentScore = commentScore;
    }

    public int getStar1() {
        return star1;
    }

    public void setStar1(int star1) {
        this.star1 = star1;
    }

    public int getStar2() {
        return star2;
    }

    public void setStar2(int star2) {
        this.star2 = star2;
    }

    public int getStar3() {
        return star3;
    }

    public void setStar3(int star3) {
        this.star3 = star3;
    }

    public int getStar4() {
        return star4;
    }

    public void setStar4(int star4) {
        this.star4 = star4;
    }

    public int getStar5() {
        return star5;
    }

    public void setStar5(int star5) {
        this.star5 = star5;
    }
}

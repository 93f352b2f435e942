/*
 * Serializable comment record with public fields; unlike CommentModel it keeps isGreate as a
 * boolean and starNum as an int, and it adds gameScore plus platform and discount values.
 */
package com.drararia.sy233.home.game.model;

import java.io.Serializable;

public class GameCommentModel implements Serializable {
    public int balancePlatform;
    public String commentId = "";
    public String content = "";
    public int gameDiscountValue;
    public String userIcon = "";
    public String gameName = "";
    public int greateCommLevel;//优质评论标识
    public float gameScore;
    public boolean isGreate;
    public String gameId = "";
    public String nickname = "";
    public String iconPath = "";
    public String userId = "";

    public int starNum;
    public long publishTime;
}

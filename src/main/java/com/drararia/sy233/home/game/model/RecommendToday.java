/*
 * Today's recommended game with its group details and a list of group messages.
 */
package com.drararia.sy233.home.game.model;

import java.util.Collections;
import java.util.List;

public class RecommendToday {
    public String name = "";
    /* 游戏名称 */
    public String gName = "";
    public String gId = "";
    /* 游戏折扣 */
    public String gStrDiscount = "";
    /* 游戏介绍 */
    public String gInfo = "";
    /* 游戏图标 */
    public String gIcon = "";
    public String qroupId = "";
    public String groupName = "";
    public String groupDesc = "";
    /**
     * Unlike the other strings, desc has no default and may stay null.
     */
    public String desc;
    public int number;

    public boolean isJoin;
    /**
     * Defaults to an immutable empty list; replace it rather than add to it.
     */
    public List<MsgList> itemList = Collections.emptyList();

    public static class MsgList {
        public String msg = "";
        public String uicon = "";
        public String id = "";
    }
}

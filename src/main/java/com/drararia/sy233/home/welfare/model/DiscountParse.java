/*
 * One page of discounted games, together with the event info in deadLine and the pageNext flag,
 * behind plain getters and setters. Unlike the plainer parse classes it sets no defaults, so
 * itemList and deadLine stay null until set.
 */
package com.drararia.sy233.home.welfare.model;

import com.drararia.sy233.home.game.model.GameInfo;

import java.util.List;

/**
 * 限时折扣：一页打折游戏和活动信息
 */
public class DiscountParse {
    private List<GameInfo> itemList;
    private DiscountEventInfo deadLine;
    private boolean pageNext;

    public List<GameInfo> getItemList() {
        return itemList;
    }

    public void setItemList(List<GameInfo> itemList) {
        this.itemList = itemList;
    }

    public DiscountEventInfo getDeadLine() {
        return deadLine;
    }

    public void setDeadLine(DiscountEventInfo deadLine) {
        this.deadLine = deadLine;
    }

    public boolean isPageNext() {
        return pageNext;
    }

    public void setPageNext(boolean pageNext) {
        this.pageNext = pageNext;
    }
}

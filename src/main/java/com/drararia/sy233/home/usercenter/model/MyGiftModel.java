package com.drararia.sy233.home.usercenter.model;

import com.drararia.sy233.home.game.model.GameInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the gifts the user took, grouped by game (each game with the gifts it holds), and
 * whether another page follows.
 */
public class MyGiftModel {

    private List<GameInfo> mygifts = new ArrayList<>();
    private boolean pageNext;

    public List<GameInfo> getMygifts() {
        return mygifts;
    }

    public void setMygifts(List<GameInfo> mygifts) {
        this.mygifts = mygifts;
    }

    public boolean isPageNext() {
        return pageNext;
    }

    public void setPageNext(boolean pageNext) {
        this.pageNext = pageNext;
    }
}

/*
 * Group entry that serves as a pinyin-indexed bean, as an adapter item keyed by groupId and as a
 * search target matched on name.
 */
package com.drararia.sy233.home.game.model;

import android.text.SpannableString;

import com.drararia.custom_library.view.recyclerview.BaseRecyclerAdapter;

import com.mcxtzhang.indexlib.IndexBar.bean.BaseIndexPinyinBean;

import search.SearchTarget;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class SyGroupInfo extends BaseIndexPinyinBean implements BaseRecyclerAdapter.IdProvider,
        SearchTarget, Serializable {
    public long groupId;
    public String name;
    public String nickname;
    public String avatar;
    public long createDate;
    public boolean isJoin;
    public String desc;
    public int number;
    public SpannableString highlight;
    /**
     * Shared immutable empty list by default; assign a new list instead of adding to it.
     */
    public List<GroupTag> topTag = Collections.EMPTY_LIST;
    public boolean isSelect = false;


    public static class GroupTag {
        public String bgColor = "";
        public String tag = "";
        public String fontColor = "";
    }


    /**
     * Search matches on name, which has no default and may be null.
     */
    @Override
    public String getTarget() {
        return name;
    }

    /**
     * Turns the numeric id into text, so groupId 42 becomes "42".
     */
    @Override
    public String getId() {
        return groupId + "";
    }

}

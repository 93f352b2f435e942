// Stand-in for IndexBar's BaseIndexPinyinBean (com.mcxtzhang.indexlib, not served by any registry).
package com.mcxtzhang.indexlib.IndexBar.bean;

/** An item indexed by the pinyin of its target text. */
public abstract class BaseIndexPinyinBean extends BaseIndexBean {
    private String baseIndexPinyin;

    public String getBaseIndexPinyin() {
        return baseIndexPinyin;
    }

    public BaseIndexPinyinBean setBaseIndexPinyin(String baseIndexPinyin) {
        this.baseIndexPinyin = baseIndexPinyin;
        return this;
    }

    /** False keeps the item out of pinyin indexing (it keeps its own tag and place). */
    public boolean isNeedToPinyin() {
        return true;
    }

    /** The text the index letter is taken from. */
    public abstract String getTarget();
}

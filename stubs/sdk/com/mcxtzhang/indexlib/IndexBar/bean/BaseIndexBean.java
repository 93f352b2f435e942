// Stand-in for IndexBar's BaseIndexBean (com.mcxtzhang.indexlib, not served by any registry).
package com.mcxtzhang.indexlib.IndexBar.bean;

/** An item of an indexed list with the letter of the section it belongs to. */
public abstract class BaseIndexBean {
    private String baseIndexTag;

    public String getBaseIndexTag() {
        return baseIndexTag;
    }

    public BaseIndexBean setBaseIndexTag(String baseIndexTag) {
        this.baseIndexTag = baseIndexTag;
        return this;
    }

    /** The section title shown above the item. */
    public String getSuspensionTag() {
        return baseIndexTag;
    }

    public boolean isShowSuspension() {
        return true;
    }
}

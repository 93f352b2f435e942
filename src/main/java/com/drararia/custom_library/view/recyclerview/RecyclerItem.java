/*
 * One section of rows for BaseRecyclerAdapter: the data plus the header and footer types, view
 * type, span size, id and extras that buildItems() reads when flattening it into rows.
 */
package com.drararia.custom_library.view.recyclerview;

import java.util.List;
import java.util.Map;

public class RecyclerItem<T> {
    private int type = 1;
    private int spanSize = 0;
    /**
     * Both defaults are non-zero, so buildItems() adds a hidden header row and a spacer footer row
     * unless these are set to 0.
     */
    private int headerType = BaseRecyclerAdapter.TYPE_HIDDEN;
    private int footerType = BaseRecyclerAdapter.TYPE_SPACER;
    private String itemId;
    private Map<String, Object> extras;
    private T data;
    /**
     * When true, the whole data becomes one row; when false, each list element gets its own row.
     */
    private boolean wholeData = true;

    public RecyclerItem(int spanSize, T data) {
        this.spanSize = spanSize;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSpanSize() {
        return spanSize;
    }

    public void setSpanSize(int spanSize) {
        this.spanSize = spanSize;
    }

    public int getHeaderType() {
        return headerType;
    }

    public void setHeaderType(int headerType) {
        this.headerType = headerType;
    }

    public int getFooterType() {
        return footerType;
    }

    public void setFooterType(int footerType) {
        this.footerType = footerType;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public void setExtras(Map<String, Object> extras) {
        this.extras = extras;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * List data counts its elements; anything else, null included, counts as one.
     */
    public int getCount() {
        return data instanceof List ? ((List) data).size() : 1;
    }

    /**
     * For non-list data the position is ignored and the data itself is returned.
     */
    public Object getItem(int position) {
        return data instanceof List ? ((List) data).get(position) : data;
    }

    public boolean isWholeData() {
        return wholeData;
    }

    public void setWholeData(boolean wholeData) {
        this.wholeData = wholeData;
    }
}

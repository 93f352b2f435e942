/*
 * Holds one page of items of type T along with its offset, an optional title, optional string
 * parameters, and the header and footer view types to use for it. Those view types default to the
 * SectionAdapter constants. size and getItem treat a null item list as empty, while getItems and
 * getParams may return null.
 */
package com.drararia.custom_library.view.recyclerview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PagedList<T> {
    private List<T> items;
    private int offset = 0;
    private String title;
    public int position;
    private Map<String, String> params;
    private int headerType = SectionAdapter.HEADER_TYPE;
    private int footerType = SectionAdapter.FOOTER_TYPE;

    public PagedList() {
        this.items = new ArrayList<>();
    }

    /**
     * The list is stored as given and may be null; setItems later replaces the reference.
     */
    public PagedList(List<T> items) {
        this.items = items;
    }

    public PagedList(List<T> items, int offset) {
        this.items = items;
        this.offset = offset;
    }

    /**
     * Argument order is items, headerType, offset; footerType keeps its default.
     */
    public PagedList(List<T> items, int headerType, int offset) {
        this.items = items;
        this.offset = offset;
        this.headerType = headerType;
    }

    public Map<String, String> getParams() {
        return this.params;
    }

    /**
     * The map is created on first use, so getParams returns null until a parameter has been put; a
     * repeated key overwrites the earlier value.
     */
    public void putParam(String key, String value) {
        if (this.params == null) {
            this.params = new HashMap<>();
        }
        this.params.put(key, value);
    }

    public int getOffset() {
        return this.offset;
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    public int size() {
        return this.items == null ? 0 : this.items.size();
    }

    /**
     * Returns null when the list is null or i is not below its size.
     */
    public T getItem(int i) {
        if (this.items != null && this.items.size() > i) {
            return this.items.get(i);
        }
        return null;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public int getHeaderType() {
        return headerType;
    }

    public void setFooterType(int footerType) {
        this.footerType = footerType;
    }

    public int getFooterType() {
        return footerType;
    }
}

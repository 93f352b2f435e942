/*
 * Plain generic holder that pairs a value of type T with a start and end index, a name, a height,
 * and an optional count, title and tags. Nothing here checks or relates these fields, so their
 * meaning comes from whatever code fills them.
 */
package com.drararia.custom_library.view.recyclerview;

import java.util.List;

public class DataItem<T> {

    private int startIndex;
    private int endIndex;
    private String name;
    private T value;
    private int height;
    private int count;
    private String title;
    private List<String> tags;

    /**
     * Only five fields are set here; count stays 0 and title and tags stay null until their
     * setters are called.
     */
    public DataItem(int startIndex, int endIndex, String name, T value, int height) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.name = name;
        this.value = value;
        this.height = height;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getTags() {
        return tags;
    }

    /**
     * The given list reference itself is stored, so later changes to that list show through
     * getTags.
     */
    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}

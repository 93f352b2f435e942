package entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A set of emoticons shown in the keyboard as pages of a grid: rows x columns cells a page, the last
 * cell of each page being the delete button when the set has one.
 */
public class EmoticonSet {
    private final String name;
    private final int rows;
    private final int columns;
    private final boolean showDelButton;
    private final List<Object> emoticons;

    public EmoticonSet(String name, int rows, int columns, boolean showDelButton, List<?> emoticons) {
        this.name = name;
        this.rows = rows;
        this.columns = columns;
        this.showDelButton = showDelButton;
        this.emoticons = new ArrayList<Object>(emoticons);
    }

    public String getName() {
        return name;
    }

    public int getColumns() {
        return columns;
    }

    public boolean isShowDelButton() {
        return showDelButton;
    }

    /** Emoticons a page holds: every cell but the delete button's. */
    public int getPageSize() {
        return Math.max(1, rows * columns - (showDelButton ? 1 : 0));
    }

    /** Pages needed for all the emoticons, at least one. */
    public int getPageCount() {
        return Math.max(1, (emoticons.size() + getPageSize() - 1) / getPageSize());
    }

    /** The emoticons of one page, in order. */
    public List<Object> getPage(int page) {
        int from = Math.min(page * getPageSize(), emoticons.size());
        int to = Math.min(from + getPageSize(), emoticons.size());
        return new ArrayList<>(emoticons.subList(from, to));
    }
}

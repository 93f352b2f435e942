/*
 * Serializable value holder for font colours, a background icon, a date range, three image lists
 * and a shadow flag; its equals and hashCode cover every field, so two instances match only when
 * all values match.
 */
package com.drararia.sy233.home.game.model;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * 应用主题色
 */
public class AppThemeModel implements Serializable {
    public String menuFontColor="";
    public String menuFontColorGray="";
    public String backgroundIcon="";
    public long startDate,endDate;
    /**
     * The defaults are immutable empty lists, so assign a new list before adding, or add throws
     * UnsupportedOperationException.
     */
    public List<String> picList = Collections.emptyList();
    public List<String> picListGray = Collections.emptyList();
    public List<String> topLogoList = Collections.emptyList();
    public boolean isShadow;


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AppThemeModel that = (AppThemeModel) o;

        if (startDate != that.startDate) return false;
        if (endDate != that.endDate) return false;
        if (isShadow != that.isShadow) return false;
        // Fields are public and may be set to null, so each string and list check treats two nulls
        // as equal and one null as unequal; lists compare element by element, in order.
        if (menuFontColor != null ? !menuFontColor.equals(that.menuFontColor) : that.menuFontColor != null)
            return false;
        if (menuFontColorGray != null ? !menuFontColorGray.equals(that.menuFontColorGray) : that.menuFontColorGray != null)
            return false;
        if (backgroundIcon != null ? !backgroundIcon.equals(that.backgroundIcon) : that.backgroundIcon != null)
            return false;
        if (picList != null ? !picList.equals(that.picList) : that.picList != null) return false;
        if (picListGray != null ? !picListGray.equals(that.picListGray) : that.picListGray != null)
            return false;
        return topLogoList != null ? topLogoList.equals(that.topLogoList) : that.topLogoList == null;
    }

    @Override
    public int hashCode() {
        int result = menuFontColor != null ? menuFontColor.hashCode() : 0;
        result = 31 * result + (menuFontColorGray != null ? menuFontColorGray.hashCode() : 0);
        result = 31 * result + (backgroundIcon != null ? backgroundIcon.hashCode() : 0);
        // Folds the 64-bit value into an int by XORing its high and low halves; for example, a
        // startDate of 2^32 gives 1.
        result = 31 * result + (int) (startDate ^ (startDate >>> 32));
        result = 31 * result + (int) (endDate ^ (endDate >>> 32));
        result = 31 * result + (picList != null ? picList.hashCode() : 0);
        result = 31 * result + (picListGray != null ? picListGray.hashCode() : 0);
        result = 31 * result + (topLogoList != null ? topLogoList.hashCode() : 0);
        // Every field that equals compares is mixed in with the multiplier 31, so equal objects
        // always give equal hashes.
        result = 31 * result + (isShadow ? 1 : 0);
        return result;
    }
}

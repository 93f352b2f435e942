/*
 * Theme colors and background picture. The raw values are string columns mapped for xUtils db.
 * convert parses each color string into an Android color int and copies the picture URL into
 * blurImg. equals, hashCode, clone and toString use only these derived values, so call convert
 * before comparing or copying.
 */
package com.drararia.sy233.home.game.model;

import android.graphics.Color;

import java.io.Serializable;

import org.xutils.db.annotation.Column;

public class ThemeConfig implements Serializable {

    /**
     * Color strings in a format that Color.parseColor accepts, such as "#RRGGBB".
     */
    @Column(name = "mainFontColor")
    public String mainFontColor = "";
    @Column(name = "tabFontColor")
    public String tabFontColor = "";
    @Column(name = "downButtonColor")
    public String downButtonColor = "";
    @Column(name = "downLayoutColor")
    public String downLayoutColor = "";
    @Column(name = "tagButtonColor")
    public String tagButtonColor = "";
    @Column(name = "tipFontColor")
    public String tipFontColor = "";
    @Column(name = "backgroundCoverColor")
    public String backgroundCoverColor = "";
    @Column(name = "backgroundPicUrl")
    public String backgroundPicUrl = "";

    //转换异常需要注意
    public int mainTextColor;
    public int tabSelectColor;
    public int downloadBtColor;
    public int downloadLayoutColor;
    public int otherBtBgColor;
    public int otherTextColor;
    public int overrideColor;
    //最终的图片路径
    public String blurImg = "";

    /**
     * Parses the seven strings in field order, then sets blurImg. Color.parseColor throws on a
     * string it cannot read. The catch then stops the sequence: for example, if tabFontColor
     * fails, mainTextColor is updated but the later five ints and blurImg keep their previous
     * values. Returns this, so calls can be chained.
     */
    public ThemeConfig convert() {
        try {
            mainTextColor = Color.parseColor(mainFontColor);
            tabSelectColor = Color.parseColor(tabFontColor);
            downloadBtColor = Color.parseColor(downButtonColor);
            downloadLayoutColor = Color.parseColor(downLayoutColor);
            otherBtBgColor = Color.parseColor(tagButtonColor);
            otherTextColor = Color.parseColor(tipFontColor);
            overrideColor = Color.parseColor(backgroundCoverColor);
            blurImg = backgroundPicUrl;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Equality covers only the seven parsed ints and blurImg. Two configs with different raw
     * strings that parse to the same colors are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ThemeConfig that = (ThemeConfig) o;
        if (mainTextColor != that.mainTextColor) return false;
        if (tabSelectColor != that.tabSelectColor) return false;
        if (downloadBtColor != that.downloadBtColor) return false;
        if (downloadLayoutColor != that.downloadLayoutColor) return false;
        if (otherBtBgColor != that.otherBtBgColor) return false;
        if (otherTextColor != that.otherTextColor) return false;
        if (overrideColor != that.overrideColor) return false;
        return blurImg != null ? blurImg.equals(that.blurImg) : that.blurImg == null;
    }

    @Override
    public int hashCode() {
        int result = mainTextColor;
        result = 31 * result + tabSelectColor;
        result = 31 * result + downloadBtColor;
        result = 31 * result + downloadLayoutColor;
        result = 31 * result + otherBtBgColor;
        result = 31 * result + otherTextColor;
        result = 31 * result + overrideColor;
        result = 31 * result + (blurImg != null ? blurImg.hashCode() : 0);
        return result;
    }

    @Override
    public ThemeConfig clone() {
        ThemeConfig themeConfig = new ThemeConfig();
        themeConfig.mainTextColor = mainTextColor;
        themeConfig.tabSelectColor = tabSelectColor;
        themeConfig.downloadBtColor = downloadBtColor;
        themeConfig.downloadLayoutColor = downloadLayoutColor;
        themeConfig.otherBtBgColor = otherBtBgColor;
        themeConfig.otherTextColor = otherTextColor;
        themeConfig.overrideColor = overrideColor;
        themeConfig.blurImg = blurImg;
        return themeConfig;
    }


    @Override
    public String toString() {
        return "ThemeConfig{" +
                "blurImg='" + blurImg + '\'' +
                '}';
    }
}

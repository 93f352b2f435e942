/*
 * Carries one theme's id and name as strings, both empty by default.
 */
package com.drararia.sy233.home.search.model;

/**
 * 主题数据模型
 */
public class ThemeModel {
    public String themeId = "";  //主题id
    public String themeName = "";//主题名称

}

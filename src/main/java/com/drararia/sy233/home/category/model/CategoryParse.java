/*
 * Holds the reply's category list; itemList has no default value.
 */
package com.drararia.sy233.home.category.model;

import java.util.List;

/**
 * 首页分类游戏：分类列表
 */
public class CategoryParse {
    public List<CategoryModel> itemList;
}

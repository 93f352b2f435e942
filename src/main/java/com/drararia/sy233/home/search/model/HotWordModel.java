/*
 * Carries one hot search word and its sort order, both as strings that are empty by default.
 */
package com.drararia.sy233.home.search.model;

/**
 * 热词数据模型
 */
public class HotWordModel {
    public String sortOrder = ""; //热词排序
    public String word = "";      //热词内容

}

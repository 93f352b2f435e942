/*
 * Holds a plain list of text words, which stays null until it is assigned.
 */
package com.drararia.sy233.home.search.model;

import java.util.List;

/**
 * 文本词解析
 */
public class WordModel {
    public List<String> itemList;

}

/*
 * Wrapper for the section list; itemList is null until filled.
 */
package com.drararia.sy233.home.welfare.model;

import java.util.List;

/**
 * 福利页版块列表
 */
public class WelfareParse {
    public List<WelfareModel> itemList;
}

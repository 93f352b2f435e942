package com.drararia.sy233.home.search.model;

/**
 * 标签数据模型
 */
public class TagModel {
    public String tagId = "";//标签id
    public String tagName = "";//标签名称

}

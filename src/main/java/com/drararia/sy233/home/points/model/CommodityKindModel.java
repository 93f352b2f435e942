/*
 * Serializable record of one commodity category, holding id, name and image path, each starting as
 * an empty string.
 */
package com.drararia.sy233.home.points.model;

import java.io.Serializable;

/**
 * 分类信息
 */
public class CommodityKindModel implements Serializable {
    public String kindId = "";                  //分类id
    public String commodityKind = "";       //分类名称
    public String imgPath = "";                 //分类图片

}

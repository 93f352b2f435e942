/*
 * Holds the exchange center's home data in four lists: banners pointing at commodity ids, category
 * headers, recent exchange records naming user and commodity, and per-category commodity sections.
 * The three nested classes are non-static, so their instances need an enclosing PointsShopModel,
 * and every list starts as an immutable empty list.
 */
package com.drararia.sy233.home.points.model;

import java.util.Collections;
import java.util.List;

/**
 * 兑换中心
 */
public class PointsShopModel {


    public class ShopKindModel {                    //商品列表
        public String commodityKindId = "";               //商品类别id
        public String commodityKind = "";           //类别名称
        public List<CommodityModel> commodityList = Collections.emptyList();     //商品列表
    }

    public class ShopRecordModel {                   //兑换记录

        public String commodityId = "";             //商品ID
        public String commodityName = "";           //商品名称
        public String userNickname = "";            //用户昵称
        public String userIcon = "";                //用户头像

    }


    public class ShopBannerModel {
        public String commodityId = "";             //商品ID
        public String imgPath = "";                 //图片路径
    }

    public List<ShopBannerModel> bannerList = Collections.emptyList();  //banner图列表
    public List<CommodityKindModel> commodityKindList = Collections.emptyList();    //商品分类列表
    public List<ShopRecordModel> exchangeList = Collections.emptyList();                 //兑换记录列表
    /**
     * Each entry pairs a category id and name with that category's CommodityModel list.
     */
    public List<ShopKindModel> itemList = Collections.emptyList();

}

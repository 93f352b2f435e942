/*
 * Wrapper for the banner list; bannerList is null until filled.
 */
package com.drararia.sy233.home.welfare.model;

import java.util.List;

/**
 * 福利页轮播图列表
 */
public class GiftBannerParse {
    public List<GiftBannerModel> bannerList;
}

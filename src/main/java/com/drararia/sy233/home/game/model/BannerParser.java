/*
 * Holds the banner list as one parse target; it stays null until assigned.
 */
package com.drararia.sy233.home.game.model;

import java.util.List;

/**
 * 轮播图解析器
 */

public class BannerParser {
    public List<BannerModel> banners;
}

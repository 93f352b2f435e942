package com.drararia.sy233.utils;

/**
 * 分享类型
 **/
public enum ShareType {
    /**
     * QQ好友分享
     */
    QQ,
    /**
     * QQ空间分享
     */
    QQ_ZONE,
    /**
     * 微信朋友圈分享
     */
    WEIXIN,
    /**
     * 微信好友分享
     */
    WEIXIN_FRIENDS,
    /**
     * 收藏分享
     */
    COLLECT;
}

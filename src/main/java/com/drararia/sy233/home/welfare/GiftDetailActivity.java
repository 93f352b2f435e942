package com.drararia.sy233.home.welfare;

import android.os.Bundle;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.game.model.GiftModel;

/**
 * 礼包详情 as the welfare lists, the home feed and web pages open it: they hand the gift over
 * under "GIFT" and its game under "GIFT_GAMEINFO". The screen is the game's gift detail
 * ({@link com.drararia.sy233.home.game.GiftDetailActivity}), which reads the gift and the game's
 * app key under its own keys.
 */
public class GiftDetailActivity extends com.drararia.sy233.home.game.GiftDetailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        GiftModel gift = (GiftModel) PublicCache.getInstance().get("GIFT");
        GameInfo gameInfo = (GameInfo) PublicCache.getInstance().get("GIFT_GAMEINFO");
        PublicCache.getInstance().put(GIFT_CACHE_KEY, gift);
        PublicCache.getInstance().put(APP_KEY_CACHE_KEY, gameInfo == null ? "" : gameInfo.appKey);
        super.onCreate(savedInstanceState);
    }
}

/*
 * Opens the ShareToTencent activity, passing the title, link, description, icon URL and ShareType
 * as extras named webTitle, webUrl, Desc, imageurl and Style. The intent is also kept in the
 * static shareIntent, which each call overwrites.
 */
package com.drararia.sy233.utils;

import android.app.Activity;
import android.content.Intent;

public class ShareHelper {
    public static Intent shareIntent = null;
    /**
     * 分享页面
     */
    public static void startShare(Activity mCon, ShareType Style, String shareTitle, String shareDesc, String RedirectUrl, String IconUrl) {
        shareIntent = new Intent(mCon, ShareToTencent.class);
        shareIntent.putExtra("webTitle",shareTitle);
        shareIntent.putExtra("webUrl",RedirectUrl);
        shareIntent.putExtra("Style",Style);
        shareIntent.putExtra("Desc",shareDesc);
        shareIntent.putExtra("imageurl",IconUrl);
        mCon.startActivity(shareIntent);

    }
}

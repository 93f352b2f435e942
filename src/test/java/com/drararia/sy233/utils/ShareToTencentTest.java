package com.drararia.sy233.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Sharing a page: ShareHelper opens the share screen, which prepares the page's icon and hands
 * the page to WeChat (through the WeChat open SDK) or QQ; with neither on the device it says so
 * and closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ShareToTencentTest {

    @Test
    public void sharingSaysWhenWeChatOrQqIsNotInstalled() throws Exception {
        File icon = new File(RuntimeEnvironment.getApplication().getCacheDir(), "share_icon.png");
        Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(icon);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        assertEquals("未安装微信客户端！", share(ShareType.WEIXIN, "file://" + icon.getAbsolutePath()));
        assertEquals("未安装微信客户端！", share(ShareType.WEIXIN_FRIENDS, "file://" + icon.getAbsolutePath()));
        assertEquals("未安装QQ客户端", share(ShareType.QQ, "file://" + icon.getAbsolutePath()));
    }

    private String share(ShareType type, String iconUrl) throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        ShareHelper.startShare(page, type, "星海远征", "驾驶星舰探索未知星域", "http://app.gamebox.example/share/101", iconUrl);
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(ShareToTencent.class.getName(), intent.getComponent().getClassName());
        ShadowToast.reset();
        ActivityController<ShareToTencent> controller = Robolectric.buildActivity(ShareToTencent.class, intent).setup();
        long end = System.currentTimeMillis() + 10000;
        while (!controller.get().isFinishing()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        controller.pause().stop().destroy();
        return ShadowToast.getTextOfLatestToast();
    }
}

package com.drararia.sy233.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.R;
import com.drararia.sy233.download.impl.DownloaderService;
import com.drararia.sy233.home.community.PostDetailActivity;
import com.drararia.sy233.home.game.GameDetailActivityNew;
import com.drararia.sy233.home.game.model.GameInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app's web pages (the agreement page runs from the app's start in H5JobsTest): the browser
 * page opens the address it is given with the page's interface to the app (closing the page,
 * opening a game), and a deep link opens the screen it names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WebPagesTest {

    private Application app;

    @Before
    public void setUp() {
        // the download service (not started here) answers the app's binding as on a device
        app = RuntimeEnvironment.getApplication();
        DownloaderService service = Robolectric.buildService(DownloaderService.class).get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloaderService.class),
                service.onBind(new Intent(app, DownloaderService.class)));
        PublicCache.init(app);
    }

    @Test
    public void pagesOpenTheirAddressesAndTalkToTheApp() {
        String url = "http://app.gamebox.example/static/invite/index.html";
        Intent open = new Intent(app, BrowserActivity.class).putExtra("url", url).putExtra("title", "邀请");
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, open).setup().get();
        WebView page = (WebView) browser.findViewById(R.id.web_view);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        WebJsInterface pageInterface = (WebJsInterface) shadowOf(page).getJavascriptInterface("jsInterface");
        pageInterface.openGameDetailActivity("101");
        assertEquals(GameDetailActivityNew.class.getName(),
                shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
        assertEquals("101", ((GameInfo) PublicCache.getInstance().get("DetailGameInfo")).gameId);
        pageInterface.closePopupWindow();
        assertTrue(browser.isFinishing());

        DeepLinkRouter.routeUri(browser, Uri.parse("sy233://open?type=2&mainId=77&remarkId=5"));
        Intent post = shadowOf(browser).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("77", post.getStringExtra("postId"));
        assertEquals("5", post.getStringExtra("moduleId"));
    }
}

package com.drararia.sy233.home.information;

import static com.drararia.sy233.home.game.HomeTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.R;
import com.drararia.sy233.home.game.HomeTestSupport;
import com.drararia.sy233.home.information.model.InformationModel;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.AppServer;

/**
 * A news article: liking and collecting it as the logged-in user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class InformationDetailActivityTest {
    private AppServer server;

    @Before
    public void setUp() {
        server = HomeTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void likeAndCollectAreKeptForTheUser() {
        HomeTestSupport.login("player01", "123456");
        InformationModel model = new InformationModel();
        model.informId = "1";
        PublicCache.getInstance().put(InformationDetailActivity.TAG, model);
        final InformationDetailActivity activity =
                Robolectric.buildActivity(InformationDetailActivity.class).setup().get();
        waitUntil(() -> "星海远征 1.2 版本更新说明".equals(model.title));

        activity.findViewById(R.id.ll_like).performClick();
        final Map<String, Object> mine = new LinkedHashMap<>();
        mine.put("uid", "1");
        mine.put("targetId", "1");
        waitUntil(() -> server.store().where("informLikes", mine).size() == 1);
        waitUntil(() -> "1".equals(((TextView) activity.findViewById(R.id.tv_like)).getText().toString()));

        activity.findViewById(R.id.ll_collect).performClick();
        waitUntil(() -> server.store().where("informCollections", mine).size() == 1);
        waitUntil(() -> "已收藏".equals(((TextView) activity.findViewById(R.id.tv_collect)).getText().toString()));
        assertEquals(1, server.store().where("informLikes", mine).size());
    }
}

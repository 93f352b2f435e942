package com.drararia.sy233.home.search;

import static com.drararia.sy233.home.game.HomeTestSupport.findText;
import static com.drararia.sy233.home.game.HomeTestSupport.hasText;
import static com.drararia.sy233.home.game.HomeTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.WrapLinearLayout;
import com.drararia.sy233.home.game.HomeTestSupport;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.AppServer;

/**
 * Game search: hot games, suggestions as one types, results, and the search history.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GameSearchActivityTest {
    private AppServer server;
    private GameSearchActivity activity;
    private View root;

    @Before
    public void setUp() {
        server = HomeTestSupport.startServer();
        PublicCache.getInstance().remove("default_word_key");
        activity = Robolectric.buildActivity(GameSearchActivity.class).setup().get();
        root = activity.findViewById(android.R.id.content);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void search(String word) {
        // searches are throttled to one a second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ((EditText) activity.findViewById(R.id.et_search)).setText(word);
        activity.findViewById(R.id.toolbar_search).performClick();
    }

    private List<String> historyShown() {
        WrapLinearLayout history = (WrapLinearLayout) activity.findViewById(R.id.wll_history_word);
        List<String> words = new ArrayList<>();
        for (int i = 0; i < history.getChildCount(); i++) {
            words.add(((TextView) history.getChildAt(i).findViewById(R.id.tv_hot_tag)).getText().toString());
        }
        return words;
    }

    @Test
    public void suggestionLeadsToResultsAndIsRemembered() {
        waitUntil(() -> hasText(activity.findViewById(R.id.hot_recyclerview), "方块消消乐") != null);

        ((EditText) activity.findViewById(R.id.et_search)).setText("星");
        final View words = activity.findViewById(R.id.word_recyclerview);
        waitUntil(() -> words.getVisibility() == View.VISIBLE && findText(words, "星海远征") != null);
        ((View) findText(words, "星海远征").getParent()).performClick();

        final View results = activity.findViewById(R.id.recyclerview);
        waitUntil(() -> results.isShown() && hasText(results, "星海远征") != null);
        assertEquals(Arrays.asList("星海远征"), historyShown());
        LinkedHashSet<?> kept = (LinkedHashSet<?>) PublicCache.getInstance().get("default_word_key");
        assertNotNull(kept);
        assertEquals(1, kept.size());
    }

    @Test
    public void historyShowsNewestFirstAndARepeatedWordOnce() {
        search("星海");
        search("消消乐");
        search("江湖");
        search("星海");
        waitUntil(() -> historyShown().size() == 3);
        assertEquals(Arrays.asList("星海", "江湖", "消消乐"), historyShown());
    }
}

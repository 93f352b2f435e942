/*
 * Robolectric test of the game search screen's history list, run against a local test server.
 * Before each test it clears the cached "default_word_key" and builds the activity. Searches go
 * through the edit box and the toolbar button, and the history is read back from the wrapping
 * layout's tags in display order.
 */
package com.drararia.sy233.home.search;

import static com.drararia.sy233.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.AppTestSupport;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.WrapLinearLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.AppServer;

/**
 * Game search's history: newest first, a repeated word once.
 */
@RunWith(RobolectricTestRunner.class)
public class GameSearchActivityTest {
    private AppServer server;
    private GameSearchActivity activity;

    @Before
    public void setUp() {
        server = AppTestSupport.startServer();
        // Removed before the activity is built, so a value left in the process-wide cache by an
        // earlier test is not read by the new screen.
        PublicCache.getInstance().remove("default_word_key");
        activity = Robolectric.buildActivity(GameSearchActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void search(String word) {
        // searches are throttled to one a second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ((EditText) activity.findViewById(R.id.et_search)).setText(word);
        // The toolbar button runs the search with the text just set in the box.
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
    public void historyShowsNewestFirstAndARepeatedWordOnce() {
        search("星海");
        search("消消乐");
        search("江湖");
        // Traced: 星海, 消消乐, 江湖, then 星海 again. The repeat moves 星海 to the front instead of adding a
        // fourth entry, giving 星海, 江湖, 消消乐.
        search("星海");
        waitUntil(() -> historyShown().size() == 3);
        assertEquals(Arrays.asList("星海", "江湖", "消消乐"), historyShown());
    }
}

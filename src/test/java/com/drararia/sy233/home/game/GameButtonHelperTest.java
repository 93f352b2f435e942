/*
 * Checks GameButtonHelper.updateStateViews by feeding it one shared set of views: a button, a
 * progress bar, a speed label and a bytes-so-far label. The game's state code is set to one value
 * after another. The helper label sets the state, runs updateStateViews and returns the button
 * text. The side labels keep whatever the last call wrote, so the speed and so-far labels are read
 * straight after the call whose output they belong to.
 */
package com.drararia.sy233.home.game;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drararia.sy233.download.DownloadProgressInfo;
import com.drararia.sy233.download.impl.DownloadInfo;
import com.drararia.sy233.home.game.model.GameInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The download button follows the game's state: download, waiting, paused with the bytes so far,
 * downloading, install, open, update, reserve; an unknown state shows the error label.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GameButtonHelperTest {

    /**
     * JUnit makes a new test instance for each test method, so each test starts with fresh views.
     */
    private final TextView button = new TextView(RuntimeEnvironment.getApplication());
    /**
     * Built as a horizontal bar; the second test checks the max and progress the helper sets on
     * it.
     */
    private final ProgressBar bar = new ProgressBar(RuntimeEnvironment.getApplication(), null,
            android.R.attr.progressBarStyleHorizontal);
    private final TextView speed = new TextView(RuntimeEnvironment.getApplication());
    private final TextView soFar = new TextView(RuntimeEnvironment.getApplication());

    private String label(GameInfo game, int state) {
        game.state = state;
        GameButtonHelper.updateStateViews(RuntimeEnvironment.getApplication(), game, button, bar, speed, soFar);
        return button.getText().toString();
    }

    @Test
    public void buttonTextFollowsTheState() {
        GameInfo game = new GameInfo();
        game.gameId = "101";
        assertEquals("下载", label(game, 0));
        // State 198 writes to two views: the button gets the pause text and the speed label gets
        // the waiting text.
        assertEquals("暂停", label(game, 198));
        assertEquals("等待中", speed.getText().toString());
        assertEquals("安装", label(game, 200));
        assertEquals("打开", label(game, 202));
        assertEquals("更新", label(game, 204));
        assertEquals("预约", label(game, 206));
        assertEquals("已预约", label(game, 207));
        assertEquals("开始游戏", label(game, GameButtonHelper.STATE_START_GAME));
        // 496 is not one of the codes above, so the helper falls back to the error label.
        assertEquals("出错了", label(game, 496));
    }

    @Test
    public void pausedAndDownloadingShowTheBytesSoFar() {
        GameInfo game = new GameInfo();
        game.gameId = "101";
        game.downloadInfo = new DownloadInfo("101", "星海远征", "com.example.starsea", "");
        // The assertions below show where these values go: 2048 becomes the bar's max, 1024 its
        // progress, and 2.5f the speed.
        DownloadProgressInfo progress = new DownloadProgressInfo(2048, 1024, 0, 2.5f, 201);
        game.downloadInfo.mProgressInfo = progress;

        assertEquals("暂停", label(game, 201));
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(2048, bar.getMax());
        assertEquals(1024, bar.getProgress());
        assertEquals("2.5 K/s", speed.getText().toString());
        // The byte counts are shown in K with one decimal: 1024 bytes is shown as "1.0 K" and 2048
        // bytes as "2.0 K".
        assertEquals("1.0 K/2.0 K", soFar.getText().toString());

        // State 193 reuses the same progress data; the button now shows the continue text and the
        // speed label shows the pause text instead of a rate.
        assertEquals("继续", label(game, 193));
        assertEquals("暂停", speed.getText().toString());
    }
}

package com.drararia.sy233.download;

import static com.drararia.sy233.AppTestSupport.click;
import static com.drararia.sy233.AppTestSupport.next;
import static com.drararia.sy233.AppTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.drararia.sy233.AppTestSupport;
import com.drararia.sy233.R;
import com.drararia.sy233.datamanager.DataManager;
import com.drararia.sy233.home.points.PointsTestSupport;
import com.drararia.sy233.download.impl.DownloadInfo;
import com.drararia.sy233.home.download.DownloadManagerActivity;
import com.drararia.sy233.home.game.GameDetailActivityNew;
import com.drararia.sy233.home.HomeActivity;
import com.drararia.sy233.home.game.GameDetailJobsTest;
import com.drararia.sy233.home.usercenter.mygames.MyGamesActivity;
import com.drararia.sy233.home.usercenter.mygames.MyGamesFragment;
import com.drararia.sy233.home.usercenter.setting.NewVersionActivity;
import com.drararia.sy233.home.usercenter.setting.SettingActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.imageload.AppStorage;
import app.util.ApkInstaller;
import server.AppServer;

/**
 * Jobs 3 and 4 of the game detail area, from the app's start: a game's package downloaded from
 * its page (paused, resumed from the bytes so far, handed to the installer, removed in the
 * download manager) with the button following each state, and the app's own update found at the
 * start (a forced one, with its progress) or in the settings (downloaded after its page closes).
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {
    private AppServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.releaseFiles();
        server.stop();
    }

    private static byte[] fetch(String url) throws Exception {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** A click, then the time a user takes before the next one. */
    private static void tap(View root, String textOrId) {
        click(root, textOrId);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static String label(TextView button) {
        return button.getText().toString();
    }

    /**
     * 星海远征's page with its download started and the package coming slowly (the rest waits for
     * releaseFiles): waiting (198), then downloading (201), the speed in place of the waiting text.
     */
    private GameDetailActivityNew startASlowDownload() {
        GameDetailActivityNew detail = GameDetailJobsTest.openGame(AppTestSupport.startApp(), "星海远征");
        View page = detail.getWindow().getDecorView();
        TextView button = (TextView) page.findViewById(R.id.bt_download);
        waitUntil(() -> "下载".equals(label(button)));
        server.holdFiles();
        click(page, "bt_download");
        TextView speed = (TextView) page.findViewById(R.id.tv_speed);
        waitUntil(() -> "暂停".equals(label(button)) && !"等待中".equals(speed.getText().toString()));
        return detail;
    }

    /**
     * The game page's download manager deletes the game's download in its group's edit mode (the
     * list rebinds its header 10 ms after each change: a user's taps come later than that).
     */
    private static void deleteInTheManager(View page) {
        click(page, "toolbar_download");
        DownloadManagerActivity manager = next(DownloadManagerActivity.class);
        View list = manager.getWindow().getDecorView();
        AppTestSupport.waitForText(list, "星海远征");
        tap(list, "编辑");
        tap(list, "cb_select");
        tap(list, "tv_action");
        AppTestSupport.waitForText(list, "还没有下载任务");
        manager.finish();
    }

    @Test
    public void aGameIsDownloadedPausedResumedAndRemoved() throws Exception {
        // the pause lands while the package is on its way
        GameDetailActivityNew detail = startASlowDownload();
        View page = detail.getWindow().getDecorView();
        TextView button = (TextView) page.findViewById(R.id.bt_download);
        File apk = new File(DownloadPathUtils.getFilePath(detail, "星海远征101.apk"));
        assertTrue(page.findViewById(R.id.tv_speed).isShown());
        click(page, "bt_download");
        assertEquals("继续", label(button));
        server.releaseFiles();
        // the task stops at the next block and keeps the bytes so far
        waitUntil(() -> AppStorage.getDiskCache(detail).findById(DownloadInfo.class, "101").mCurrentBytes > 0);
        assertTrue(AppStorage.getDiskCache(detail).findById(DownloadInfo.class, "101").mCurrentBytes < 85000);
        assertFalse(apk.exists());
        assertEquals("继续", label(button));

        shadowOf(detail.getPackageManager()).setCanRequestPackageInstalls(true);
        click(page, "bt_download");
        waitUntil(() -> "安装".equals(label(button)));
        // the bar's count reaches the whole package
        String[] soFar = ((TextView) page.findViewById(R.id.tv_current_so_far)).getText().toString().split("/");
        assertEquals(soFar[1], soFar[0]);
        assertArrayEquals("the server's package, whole", fetch(server.address() + "/apk/starsea-1.2.0.apk"),
                Files.readAllBytes(apk.toPath()));
        // a whole package goes to the installer at once
        Intent[] install = new Intent[1];
        waitUntil(() -> install[0] != null
                || (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals(ApkInstaller.APK_MIME_TYPE, install[0].getType());
        // downloads resumed together (the network back): the finished one is not fetched again
        server.holdFiles();
        DataManager.getInstance(detail).resumeAll();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("安装", label(button));
        server.releaseFiles();

        deleteInTheManager(page);
        assertFalse(apk.exists());
        assertNull(AppStorage.getDiskCache(detail).findById(DownloadInfo.class, "101"));
        waitUntil(() -> "下载".equals(label(button)));

        // the game installed (the system tells the app): its button opens it
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.starsea";
        shadowOf(detail.getPackageManager()).installPackage(installed);
        detail.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.starsea")));
        waitUntil(() -> "打开".equals(label(button)));
    }

    @Test
    public void aDownloadDeletedWhileItRunsLeavesTheGameToDownloadAgain() throws Exception {
        View page = startASlowDownload().getWindow().getDecorView();
        TextView button = (TextView) page.findViewById(R.id.bt_download);
        deleteInTheManager(page);
        // the task stops at its next block once the package comes, and has nothing to report
        server.releaseFiles();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("下载", label(button));
    }

    @Test
    public void aDownloadResumedWithTheOthersWhileItRunsIsFetchedOnce() throws Exception {
        GameDetailActivityNew detail = startASlowDownload();
        TextView button = (TextView) detail.findViewById(R.id.bt_download);
        File apk = new File(DownloadPathUtils.getFilePath(detail, "星海远征101.apk"));
        // the network back: the service resumes every task, this one while it runs
        DataManager.getInstance(detail).resumeAll();
        shadowOf(Looper.getMainLooper()).idle();
        server.releaseFiles();
        waitUntil(() -> "安装".equals(label(button)));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("安装", label(button));
        assertTrue(apk.exists());
    }

    @Test
    public void theAppsUpdateIsFoundAtTheStartAndDownloaded() throws Exception {
        server.store().add("appVersions", new JSONObject(true).fluentPut("platform", "2").fluentPut("versionCode", 21)
                .fluentPut("versionNo", "1.12.0").fluentPut("versionDesc", "点评可以带图片了").fluentPut("forceUpdate", true)
                .fluentPut("size", 120000).fluentPut("downloadUrl", "http://cdn.example/apk/gamecenter-1.12.0.apk"));
        AppTestSupport.startApp();
        NewVersionActivity update = next(NewVersionActivity.class);
        View page = update.getWindow().getDecorView();
        AppTestSupport.waitForText(page, "【1.12.0】  全面升级");
        assertNotNull(AppTestSupport.findText(page, "点评可以带图片了"));

        server.holdFiles();
        click(page, "tv_sure");
        // a forced update shows the download's progress in place of the buttons
        waitUntil(() -> page.findViewById(R.id.ll_progress).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.findViewById(R.id.rl_button).getVisibility());
        assertFalse(((ProgressBar) page.findViewById(R.id.pb_progress)).isIndeterminate());
        server.releaseFiles();
        TextView sure = (TextView) page.findViewById(R.id.tv_sure);
        waitUntil(() -> "开始安装".equals(label(sure)));
        File apk = new File(DownloadPathUtils.getFilePath(update, "233游戏233sy.apk"));
        assertArrayEquals(fetch(server.address() + "/apk/gamecenter-1.12.0.apk"), Files.readAllBytes(apk.toPath()));

        // installing asks once for the right to install packages, then hands the package over
        click(page, "tv_sure");
        Intent ask = shadowOf(update).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, ask.getAction());
        shadowOf(update.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(update).receiveResult(ask, Activity.RESULT_OK, null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(ApkInstaller.APK_MIME_TYPE, install.getType());
    }

    @Test
    public void anUpdateChosenInTheSettingsDownloadsAfterItsPageCloses() throws Exception {
        server.store().add("appVersions", new JSONObject(true).fluentPut("platform", "2").fluentPut("versionCode", 21)
                .fluentPut("versionNo", "1.12.0").fluentPut("versionDesc", "点评可以带图片了").fluentPut("forceUpdate", false)
                .fluentPut("size", 120000).fluentPut("downloadUrl", "http://cdn.example/apk/gamecenter-1.12.0.apk"));
        HomeActivity home = AppTestSupport.startApp();
        // the prompt at the start is put off
        NewVersionActivity prompt = next(NewVersionActivity.class);
        click(prompt.getWindow().getDecorView(), "tv_cancel");
        assertTrue(prompt.isFinishing());

        click(home.getWindow().getDecorView(), "我的");
        click(home.getWindow().getDecorView(), "cl_setting");
        View settings = next(SettingActivity.class).getWindow().getDecorView();
        waitUntil(() -> settings.findViewById(R.id.civ_update_remind).getVisibility() == View.VISIBLE);
        click(settings, "cl_check_update");
        NewVersionActivity update = next(NewVersionActivity.class);
        click(update.getWindow().getDecorView(), "tv_sure");
        // an update that is not forced goes on without its page
        assertTrue(update.isFinishing());
        File apk = new File(DownloadPathUtils.getFilePath(update, "233游戏233sy.apk"));
        waitUntil(() -> apk.length() == 120000);
        assertArrayEquals(fetch(server.address() + "/apk/gamecenter-1.12.0.apk"), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void anInstalledGamesUpdateIsDownloadedFromTheManager() {
        PackageInfo old = new PackageInfo();
        old.packageName = "com.example.jianghu";
        old.versionCode = 5;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(old);
        HomeActivity home = AppTestSupport.startApp();
        waitUntil(() -> DataManager.getInstance(home).getUpdatableGames().size() == 1);
        click(home.getWindow().getDecorView(), "我的");
        click(home.getWindow().getDecorView(), "fl_my_download");
        View list = next(DownloadManagerActivity.class).getWindow().getDecorView();
        TextView button = (TextView) PointsTestSupport.rowOf(AppTestSupport.waitForText(list, "江湖小镇"),
                R.id.bt_download).findViewById(R.id.bt_download);
        assertEquals("更新", label(button));
        server.holdFiles();
        tap(list, "bt_download");
        // the row moves to the downloads under way, and shows it
        waitUntil(() -> AppTestSupport.hasText(list, "全部暂停") != null);
        assertEquals("暂停", label((TextView) PointsTestSupport.rowOf(AppTestSupport.findText(list, "江湖小镇"),
                R.id.bt_download).findViewById(R.id.bt_download)));
        server.releaseFiles();
        waitUntil(() -> AppTestSupport.hasText(list, "安装") != null);
    }

    @Test
    public void theUsersGamesOpenOnTheGamesPlayedAndDownloadThere() {
        AppTestSupport.login("player01", "123456");
        HomeActivity home = AppTestSupport.startApp();
        click(home.getWindow().getDecorView(), "我的");
        click(home.getWindow().getDecorView(), "rl_my_games");
        MyGamesActivity mine = next(MyGamesActivity.class);
        View played = null;
        for (Fragment page : mine.getSupportFragmentManager().getFragments()) {
            if (page instanceof MyGamesFragment
                    && page.getArguments().getInt("type") == MyGamesFragment.TYPE_PLAYED) {
                played = page.getView();
            }
        }
        AppTestSupport.waitForText(played, "江湖小镇");
        View row = PointsTestSupport.rowOf(AppTestSupport.findText(played, "星海远征"), R.id.bt_download);
        // with its tags, as the other game lists show it
        assertNotNull(AppTestSupport.findText(row, "太空"));
        // a played game downloaded from the list: its button follows the download
        assertEquals("下载", label((TextView) row.findViewById(R.id.bt_download)));
        server.holdFiles();
        click(row, "bt_download");
        final View list = played;
        waitUntil(() -> AppTestSupport.findText(list, "暂停") != null);
        server.releaseFiles();
        waitUntil(() -> AppTestSupport.findText(list, "安装") != null);
        assertEquals("安装", label((TextView) PointsTestSupport.rowOf(AppTestSupport.findText(list, "星海远征"), R.id.bt_download)
                .findViewById(R.id.bt_download)));
    }
}

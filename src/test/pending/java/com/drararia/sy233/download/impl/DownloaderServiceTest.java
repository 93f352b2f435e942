package com.drararia.sy233.download.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.Messenger;

import com.drararia.sy233.download.DownloadCallback;
import com.drararia.sy233.download.DownloadCommands;
import com.drararia.sy233.download.DownloadPathUtils;
import com.drararia.sy233.download.DownloadProgressInfo;
import com.drararia.sy233.download.DownloaderClientMarshaller;
import com.drararia.sy233.download.DownloaderServiceMarshaller;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.imageload.AppStorage;
import server.AppServer;

/**
 * The download service as the app drives it through its messengers: a package served by the
 * server stand-in is fetched (201 ... 200), paused (193, part kept), resumed from there, removed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloaderServiceTest {
    private AppServer server;
    private DownloadCommands commands;
    private final List<DownloadProgressInfo> reports = new ArrayList<>();

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        onWifi();
        server = AppServer.start();
        DownloaderService service = Robolectric.buildService(DownloaderService.class).create().get();
        DownloadCallback client = new DownloadCallback() {
            public void setMessenger(Messenger messenger) {
            }

            public void onMessengerBound(Messenger messenger) {
            }

            public void onProgress(DownloadProgressInfo info) {
                reports.add(info);
            }

            public void onDownloadInfo(DownloadInfo info) {
            }
        };
        Messenger clientMessenger = DownloaderClientMarshaller.createConnection(client, DownloaderService.class).getMessenger();
        Intent bind = new Intent().putExtra(DownloaderClientMarshaller.MESSENGER_KEY, clientMessenger);
        commands = DownloaderServiceMarshaller.createCommandSender(new Messenger(service.onBind(bind)));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The device is on Wi-Fi (Robolectric's default network has no type name). */
    static void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    private DownloadInfo starSea() {
        DownloadInfo info = new DownloadInfo("101", "星海远征", "com.example.starsea", "");
        info.mUri = "http://cdn.example/apk/starsea-1.2.0.apk";
        return info;
    }

    private int lastStatus() {
        return reports.isEmpty() ? -1 : reports.get(reports.size() - 1).status;
    }

    private void waitForStatus(int status) {
        long end = System.currentTimeMillis() + 15000;
        while (lastStatus() != status && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertEquals(status, lastStatus());
    }

    @Test
    public void downloadPausesResumesFromItsBytesAndIsRemoved() throws Exception {
        File apk = new File(DownloadPathUtils.getFilePath(RuntimeEnvironment.getApplication(), "星海远征101.apk"));
        commands.addDownload(starSea());
        commands.pauseDownload("101");
        waitForStatus(DownloaderService.STATUS_PAUSED_BY_APP);
        assertFalse("not finished while paused", apk.exists());
        DownloadInfo kept = AppStorage.getDiskCache(RuntimeEnvironment.getApplication()).findById(DownloadInfo.class, "101");
        assertTrue(kept.mCurrentBytes < 85000);

        commands.resumeDownload("101");
        waitForStatus(DownloaderService.STATUS_SUCCESS);
        assertEquals(85000, reports.get(reports.size() - 1).overallTotal);
        byte[] served = fetch(server.address() + "/apk/starsea-1.2.0.apk");
        assertArrayEquals("the file is the server's, whole", served, Files.readAllBytes(apk.toPath()));

        commands.deleteDownload("101");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(apk.exists());
        assertNull(AppStorage.getDiskCache(RuntimeEnvironment.getApplication()).findById(DownloadInfo.class, "101"));
    }

    private static byte[] fetch(String url) throws Exception {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    @Test
    public void aPackageTheServerDoesNotHaveEndsInTheNetworkError() {
        DownloadInfo info = starSea();
        info.mUri = "http://cdn.example/apk/missing.apk";
        commands.addDownload(info);
        waitForStatus(DownloaderService.STATUS_HTTP_EXCEPTION);
    }
}

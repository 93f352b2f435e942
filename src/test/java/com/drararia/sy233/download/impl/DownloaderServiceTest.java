/*
 * Builds a real DownloaderService under Robolectric and wires it to the app's marshallers in both
 * directions. The client side turns the service's messages into DownloadCallback calls, and the
 * command sender posts into the binder the service returns from onBind. The single test queues a
 * download whose URL the test server lacks. It then polls the collected progress reports until the
 * latest one carries the HTTP error status.
 */
package com.drararia.sy233.download.impl;

import android.content.Intent;
import android.os.Messenger;

import com.drararia.sy233.AppTestSupport;
import com.drararia.sy233.download.DownloadCallback;
import com.drararia.sy233.download.DownloadCommands;
import com.drararia.sy233.download.DownloadProgressInfo;
import com.drararia.sy233.download.DownloaderClientMarshaller;
import com.drararia.sy233.download.DownloaderServiceMarshaller;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import server.AppServer;

/**
 * The download service as the app drives it through its messengers: a package that the server
 * does not have ends in the network error (496), so the button can offer the download again.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloaderServiceTest {
    private AppServer server;
    private DownloadCommands commands;
    /**
     * Filled by the client callback in arrival order. lastStatus reads only the newest report, so
     * any earlier ones do not affect the test.
     */
    private final List<DownloadProgressInfo> reports = new ArrayList<>();

    @Before
    public void setUp() {
        server = AppTestSupport.startServer();
        DownloaderService service = Robolectric.buildService(DownloaderService.class).create().get();
        // Only onProgress is used here; the other callbacks are left empty.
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
        // The client's messenger rides in the bind intent under MESSENGER_KEY, so onBind receives
        // the reply address together with the binding.
        Intent bind = new Intent().putExtra(DownloaderClientMarshaller.MESSENGER_KEY, clientMessenger);
        commands = DownloaderServiceMarshaller.createCommandSender(new Messenger(service.onBind(bind)));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private DownloadInfo starSea() {
        DownloadInfo info = new DownloadInfo("101", "星海远征", "com.example.starsea", "");
        info.mUri = "http://cdn.example/apk/starsea-1.2.0.apk";
        return info;
    }

    private int lastStatus() {
        // Returns -1 until the first report arrives, so waitUntil keeps polling while the list is
        // empty.
        return reports.isEmpty() ? -1 : reports.get(reports.size() - 1).status;
    }

    @Test
    public void aPackageTheServerDoesNotHaveEndsInTheNetworkError() {
        DownloadInfo info = starSea();
        // The same package, but at a path the test server does not serve.
        info.mUri = "http://cdn.example/apk/missing.apk";
        commands.addDownload(info);
        AppTestSupport.waitUntil(() -> lastStatus() == DownloaderService.STATUS_HTTP_EXCEPTION);
    }
}

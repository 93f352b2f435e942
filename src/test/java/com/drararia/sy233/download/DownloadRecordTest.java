package com.drararia.sy233.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Bundle;
import android.os.Parcel;

import com.drararia.sy233.download.impl.DownloadInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.xutils.DbManager;

import app.imageload.AppStorage;

/**
 * A download task as it crosses from the app to the download service (a Parcel in a message
 * Bundle).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadRecordTest {

    @Test
    public void taskAndProgressCrossTheMessengerWhole() {
        DownloadInfo info = new DownloadInfo("101", "星海远征", "com.example.starsea", "abc");
        info.mUri = "http://cdn.example/apk/starsea-1.2.0.apk";
        info.mTotalBytes = 85000;
        info.mCurrentBytes = 1200;
        info.isAutoInstall = 1;
        DownloadProgressInfo progress = new DownloadProgressInfo(85000, 1200, 3000, 2.5f, 201);
        progress.apkId = "101";
        info.mProgressInfo = progress;

        Bundle bundle = new Bundle();
        bundle.putParcelable("downloadInfo", info);
        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle received = parcel.readBundle(DownloadInfo.class.getClassLoader());
        parcel.recycle();
        DownloadInfo copy = received.getParcelable("downloadInfo");

        assertEquals("101", copy.apkId);
        // the package is saved as name + id + ".apk", where installing and the file checks look
        assertEquals("星海远征101.apk", copy.mFileName);
        assertEquals(info.mUri, copy.mUri);
        assertEquals(1200, copy.mCurrentBytes);
        assertEquals(1, copy.isAutoInstall);
        assertEquals(201, copy.mProgressInfo.status);
        assertEquals(85000, copy.mProgressInfo.overallTotal);
        assertEquals(1200, copy.mProgressInfo.overallProgress);
        assertEquals(2.5f, copy.mProgressInfo.currentSpeed, 0f);
        assertEquals("101", copy.mProgressInfo.apkId);
    }
}

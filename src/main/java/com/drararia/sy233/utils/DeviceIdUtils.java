/*
 * Picks a device identifier string. When the system setting read under the given key is non-empty,
 * the utdid is returned directly. Otherwise the text stored in Android/system_ch under external
 * storage is preferred, and the utdid is written to that file when the file does not exist yet. If
 * nothing usable was read, the cached "HeaderUUID" value is used, and failing that the utdid.
 */
package com.drararia.sy233.utils;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.ta.utdid2.device.UTDevice;

import app.util.FileIoHelper;

import com.drararia.custom_library.publiccache.PublicCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class DeviceIdUtils {
    public static String getDeviceId(Context context) {
        String ta = null;
        String udid = UTDevice.getUtdid(context);

        boolean settingPresent = !TextUtils.isEmpty(Settings.System.getString(context.getContentResolver(),
                "mqBRboGZkQPcAkyk"));
        if (!settingPresent) {
            // PublicCache is initialized lazily, so the cached value can be read even if nothing
            // initialized it earlier.
            if (PublicCache.getInstance() == null) {
                PublicCache.init(context);
            }
            String cachedPubUDID = (String) PublicCache.getInstance().get("HeaderUUID");
            try {
                File systemPath = Environment.getExternalStorageDirectory();
                File storageFile = new File(systemPath, "Android/system_ch");
                if (storageFile.exists()) {
                    FileInputStream stream = null;
                    try {
                        stream = new FileInputStream(storageFile);
                        ta = FileIoHelper.readText(stream);
                    } finally {
                        FileIoHelper.closeInputQuietly(stream);
                    }
                } else {
                    // When the file is first created, ta stays null for this call, so the fallback
                    // below chooses the result; only later calls read the stored text.
                    FileOutputStream stream = null;
                    try {
                        stream = new FileOutputStream(storageFile);
                        FileIoHelper.writeText(stream, udid);
                    } finally {
                        FileIoHelper.closeOutputQuietly(stream);
                    }
                }
            } catch (IOException e) {
                // An IOException leaves ta null, which also hands the choice to the fallback.
                e.printStackTrace();
            }
            // 读取不到时依次使用缓存的UUID和utdid
            if (TextUtils.isEmpty(ta)) {
                if (TextUtils.isEmpty(cachedPubUDID)) {
                    ta = udid;
                } else {
                    ta = cachedPubUDID;
                }
            }
        } else {
            ta = udid;
        }
        return ta;
    }
}

/*
 * Common handle for either end that exposes its Messenger and attach/detach hooks.
 */
package com.drararia.sy233.download;

import android.content.Context;
import android.os.Messenger;

public interface DownloaderMarshaller {
    Messenger getMessenger();
    void attach(Context context);
    void detach(Context context);
}

/*
 * Reads the IMEI and IMSI from the telephony service, the Wi-Fi MAC address from the Wi-Fi service
 * and the screen resolution from the display metrics. The four getters are static and share no
 * state, so they can be called in any order.
 */
package app.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * Device identifiers for the device registration report. Identifiers the system withholds (no
 * permission, no SIM, no Wi-Fi) come back as "".
 */
public class DeviceInfo {

    /**
     * A missing telephony service, a null id and a refused permission all end in an empty string.
     * Only SecurityException is caught.
     */
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getImsi(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm == null ? null : tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getMac(Context context) {
        // The Wi-Fi service is taken from the application context, so it is not tied to the
        // caller's activity. Unlike the telephony getters, no exception is caught here.
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        String mac = info == null ? null : info.getMacAddress();
        return mac == null ? "" : mac;
    }

    /**
     * Screen size in pixels as "width x height", e.g. "1080x1920".
     */
    public static String getResolution(Context context) {
        // The pixels follow the current orientation, so the same screen gives "1920x1080" in
        // landscape.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "x" + dm.heightPixels;
    }
}

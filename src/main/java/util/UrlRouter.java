package util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

/**
 * Where a page of the game SDK's web dialogs leads: web addresses stay in the web view, other
 * schemes (an app's own links, such as QQ's) go to the app that handles them.
 */
public class UrlRouter {

    /** True when the address was handed on and the web view must not load it. */
    public static boolean handleUrl(Activity activity, WebView view, String url) {
        if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // no app for this link: nothing to open
        }
        return true;
    }
}

/*
 * Runs the dp helpers, the network-type helpers and the APK installer under a fixed screen
 * qualifier and Robolectric shadows. Each result can then be checked against a known density, an
 * active network set by the test, or the intent the installer starts.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

/** Sizes in dp, the network kind that requests report, and handing an APK to the installer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h640dp-xhdpi")
public class DeviceUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void convertsDpWithTheDisplayDensity() {
        // xhdpi: 2 px per dp.
        assertEquals(30, DensityUtils.dpToPx(app, 15));
        // 7.5 dp × 2 = 15 px, so fractional dp values are accepted.
        assertEquals(15, DensityUtils.dp2px(app, 7.5f));
        // Negative values keep their sign: -80 dp gives -160 px.
        assertEquals(-160, DensityUtils.dip2px(app, -80));
        assertEquals(9f, DensityUtils.dpToPxFloat(app, 4.5f), 0f);
        // The reverse direction divides by 2: 600 px is 300 dp.
        assertEquals(300, DensityUtils.pxToDp(app, 600));
        // Width comes back in pixels: the qualifier's 360 dp × 2 = 720.
        assertEquals(720, DensityUtils.getScreenWidth(app));
        assertEquals(720, DensityUtils.screenWidth(app));
    }

    @Test
    public void reportsWifiMobileOrNone() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("WIFI", NetworkUtils.getNetworkType(app));
        assertTrue(NetworkUtils.isWifi(app));
        assertTrue(NetworkUtils.isNetworkAvailable(app));

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("MOBILE", NetworkUtils.getNetworkType(app));
        assertFalse(NetworkUtils.isWifi(app));
        assertTrue(NetworkUtils.isNetworkConnected(app));

        // The type is still TYPE_WIFI, but the disconnected state makes every check report no
        // network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals("NONE", NetworkUtils.getNetworkType(app));
        assertFalse(NetworkUtils.isWifi(app));
        assertFalse(NetworkUtils.isNetworkAvailable(app));

        // With no active network at all, the helpers return NONE and false rather than failing.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("NONE", NetworkUtils.getNetworkType(app));
        assertFalse(NetworkUtils.isNetworkConnected(app));
    }

    @Test
    public void installsThroughTheFileProviderAndKnowsInstalledPackages() {
        // The APK is never written, because install builds its intent from the path alone.
        File apk = new File(app.getCacheDir(), "game.apk");
        ApkInstaller.install(app, apk.getAbsolutePath());

        // install starts an activity from the application context, so the intent needs
        // FLAG_ACTIVITY_NEW_TASK. It also needs a content URI from the file provider with a read
        // grant so the installer can open the file.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertEquals("content", intent.getData().getScheme());
        assertEquals("com.drararia.sy233.FileProvider", intent.getData().getAuthority());
        assertTrue(intent.getData().getPath().endsWith("/game.apk"));
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        assertFalse(ApkInstaller.isInstalled(app, "com.example.game"));
        // An empty package name is reported as not installed.
        assertFalse(ApkInstaller.isInstalled(app, ""));
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.game";
        shadowOf(app.getPackageManager()).installPackage(info);
        assertTrue(ApkInstaller.isInstalled(app, "com.example.game"));
    }
}

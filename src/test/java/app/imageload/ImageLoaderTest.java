/*
 * Checks that the Glide instance obtained from ImageLoader sizes its bitmap pool from
 * GlideConfigModule.
 */
package app.imageload;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Glide starts through the app's module, which sizes its pool. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageLoaderTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        ImageLoader.tearDown();
    }

    @Test
    public void configModuleSizesTheBitmapPool() {
        // The expected value is read from a new module, so the check follows any change to
        // memoryCacheSize.
        assertEquals(new GlideConfigModule().memoryCacheSize,
                ImageLoader.getGlide(app).getBitmapPool().getMaxSize());
    }
}

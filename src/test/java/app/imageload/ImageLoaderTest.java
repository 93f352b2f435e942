package app.imageload;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Glide starts through the app's module: it hands out the app's managers and builders and sizes its pool. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageLoaderTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        ImageLoader.tearDown();
    }

    @Test
    public void glideHandsOutTheAppsManagerAndTypedBuilders() {
        ImageRequestManager manager = ImageLoader.with(app);
        RequestBuilder<Drawable> request = manager.asDrawable().placeholder(7).priority(Priority.HIGH);
        assertEquals(7, request.getPlaceholderId());
        assertEquals(Priority.HIGH, request.getPriority());
        manager.setDefaultRequestOptions(new RequestOptions().error(9));
        assertEquals(9, manager.asBitmap().getErrorId());
    }

    @Test
    public void configModuleSizesTheBitmapPool() {
        assertEquals(new GlideConfigModule().memoryCacheSize,
                ImageLoader.getGlide(app).getBitmapPool().getMaxSize());
    }
}

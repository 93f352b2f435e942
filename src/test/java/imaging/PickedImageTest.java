/*
 * Checks two helpers for picked images. BitmapSampleUtils.calculateInSampleSize is fed only the
 * outWidth and outHeight of a hand-filled BitmapFactory.Options. UriPathUtils.getPath is given a
 * file URI and a content URI whose bytes Robolectric's content resolver serves from memory.
 */
package imaging;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.BitmapFactory;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A picked picture becomes a readable file path and is decoded at a sample size near the target. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PickedImageTest {

    @Test
    public void sampleSizeKeepsBothSidesAtLeastTheTarget() {
        assertEquals(1, sample(400, 600, 480, 800));
        // Halving 960x1500 gives 480x750, and 750 is under the 800 target, so the size stays 1.
        assertEquals(1, sample(960, 1500, 480, 800));
        assertEquals(2, sample(1000, 1700, 480, 800));
        // Dividing by 2 gives 2000x1500. Dividing by 4 would give 1000x750, under the 800 target,
        // so the answer is 2.
        assertEquals(2, sample(4000, 3000, 480, 800));
        // Dividing by 4 gives 1000x800, which meets the targets exactly, so 4 is allowed. Dividing
        // by 8 would give 500x400.
        assertEquals(4, sample(4000, 3200, 480, 800));
    }

    private static int sample(int width, int height, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = width;
        options.outHeight = height;
        return BitmapSampleUtils.calculateInSampleSize(options, reqWidth, reqHeight);
    }

    @Test
    public void resolvesFileUrisAndCopiesContentWithoutAFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getFilesDir(), "shot.png");
        // The file is never created, so a file URI maps to its absolute path without checking that
        // the file exists.
        assertEquals(file.getAbsolutePath(), UriPathUtils.getPath(app, Uri.fromFile(file)));

        Uri content = Uri.parse("content://com.example.documents/document/7");
        shadowOf(app.getContentResolver()).registerInputStream(content,
                new ByteArrayInputStream("picture".getBytes(StandardCharsets.US_ASCII)));
        // No file stands behind this content URI. The returned path names a file holding the
        // stream's bytes, which the next line reads back.
        String path = UriPathUtils.getPath(app, content);
        assertEquals("picture", new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.US_ASCII));
    }
}

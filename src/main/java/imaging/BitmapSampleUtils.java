package imaging;

import android.graphics.BitmapFactory;

/**
 * Chooses the decode sample size for a picture whose bounds have been read.
 */
public class BitmapSampleUtils {

    /**
     * The largest power of two that keeps both sides of the decoded picture at least as large as
     * the requested size (1 when the picture is no larger than that). For example 4000 x 3000
     * towards 480 x 800 gives 2 (2000 x 1500): 4 would make the height 750.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}

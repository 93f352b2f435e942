// Stand-in for BlurredView (com.qiushui.blurredview, not served by any registry): a picture with a
// blurred copy laid over it; the blur level (0 to 100) is how much of the blurred copy shows.
package com.qiushui.blurredview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class BlurredView extends RelativeLayout {
    /** The blurred copy is drawn at this fraction of the size and scaled back up. */
    private static final float BLUR_SCALE = 0.125f;

    private ImageView originImage;
    private ImageView blurredImage;

    public BlurredView(Context context) {
        super(context);
        init(context);
    }

    public BlurredView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BlurredView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        originImage = new ImageView(context);
        blurredImage = new ImageView(context);
        for (ImageView image : new ImageView[]{originImage, blurredImage}) {
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(image, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        blurredImage.setAlpha(0f);
    }

    /** A null bitmap clears both pictures. */
    public void setBlurredImg(Bitmap bitmap) {
        originImage.setImageBitmap(bitmap);
        if (bitmap == null) {
            blurredImage.setImageBitmap(null);
            return;
        }
        int w = Math.max(1, Math.round(bitmap.getWidth() * BLUR_SCALE));
        int h = Math.max(1, Math.round(bitmap.getHeight() * BLUR_SCALE));
        Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true);
        blurredImage.setImageBitmap(Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), true));
    }

    public void setBlurredLevel(int level) {
        blurredImage.setAlpha(Math.max(0, Math.min(100, level)) / 100f);
    }
}

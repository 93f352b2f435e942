/*
 * A Glide bitmap transformation that redraws an image with rounded corners onto a same-size
 * ARGB_8888 bitmap. The image is painted through a BitmapShader into one of three shapes: a
 * rounded rectangle, a path rounding only the top corners, or, in border mode, a rectangle whose
 * corner radius follows the image's own transparent edge plus a light outline. Radius and border
 * threshold are converted from dp once, in the constructor.
 */
package com.drararia.sy233.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import app.util.Logger;

public class RoundedBitmapTransform extends BitmapTransformation {
    private float radius = 10.0f;
    private int borderWidth = 0;
    private boolean withBorder;
    private boolean topOnly;


    public RoundedBitmapTransform(int dp, boolean withBorder) {
        super();
        // Uses the system display density, so 5 dp on a density of 3 gives a 15 px radius.
        float scale = Resources.getSystem().getDisplayMetrics().density;
        this.radius = dp * scale;

        // borderWidth is never drawn. It is 28 dp in pixels, and a detected transparent margin at
        // or beyond it switches the radius to half the image width.
        this.borderWidth = (int) (28 * Resources.getSystem().getDisplayMetrics().density);
        this.withBorder = withBorder;
    }

    public RoundedBitmapTransform(int dp) {
        this(dp, false);
    }

    /**
     * Returns this so it can be chained after the constructor. It has no effect when the border is
     * drawn.
     */
    public RoundedBitmapTransform setTopOnly(boolean value) {
        this.topOnly = value;
        return this;
    }


    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        //这里做我们自己的图片裁剪逻辑
        return roundBitmap(pool, toTransform, withBorder);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

    }

    private boolean isTransparent(int color) {

        // Treats fully transparent pixels and those with alpha below 20 out of 255 as empty.
        if (color == 0 || (color >>> 24) < 20) {   //透明度小于某百分比阈值 隐去那条线的显示
            return true;
        }
        return false;
    }


    private Bitmap roundBitmap(BitmapPool pool, Bitmap source, boolean drawBorder) {
        if (source == null) return null;

        // The pool is asked first for a reusable bitmap of the source size, and a new one is
        // created only when it returns null.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // The shader makes each shape drawn below show the source image at matching coordinates.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);


        if (drawBorder) {

            int xR = 0, yR = 0;
            // Scans at most the first 100 pixels of the top row, then of the left column, for the
            // first visible pixel, and the larger offset becomes the radius candidate. If none is
            // found, both stay 0 and the plain radius is used.
            for (int x = 0; x < 100 && x < source.getWidth(); x++) {
                int c = source.getPixel(x, 0);
                if (!isTransparent(c)) {
                    xR = x;
                    break;
                }
            }

            for (int y = 0; y < 100 && y < source.getHeight(); y++) {
                int c = source.getPixel(0, y);
                if (!isTransparent(c)) {
                    yR = y;
                    break;
                }
            }

            Logger.debug("xR=" + xR + " yR=" + yR);

            if (yR <= xR) yR = xR;

            // Example with density 3, radius 15 px and borderWidth 84 px: a first visible pixel at
            // x 30 gives r 30. One at x 90 reaches the threshold, so a 300 px wide image gets r
            // 150.
            if (yR >= borderWidth) yR = source.getWidth() / 2;

            float r = radius > yR ? radius : yR;
            Paint paint1 = new Paint();
            paint1.setColor(0xB4FFFFFF);  //边框颜色
            paint1.setStrokeWidth(2);
            paint1.setAntiAlias(true);
            paint1.setStyle(Paint.Style.STROKE);
            // The image is inset by 1 px on every side. The outline is drawn after it with a 2 px
            // stroke and a radius 1 larger, so it sits over the image's rounded edge.
            canvas.drawRoundRect(new RectF(1, 1, source.getWidth() - 1, source.getHeight() - 1), r, r, paint);//绘制圆角图片
            canvas.drawRoundRect(new RectF(1, 1, source.getWidth() - 1, source.getHeight() - 1), r + 1, r + 1, paint1);//边框圆角比背景圆角大 1
        } else {
            if (topOnly) {
                Path path = new Path();
                // The path starts on the left edge at radius, arcs over the top-left corner, runs
                // straight across the top and arcs over the top-right corner. It then goes
                // straight down and along the bottom, so both lower corners stay square.
                path.moveTo(0, radius);      //   绘制起点
                path.arcTo(new RectF(0, 0, radius * 2, radius * 2), 180, 90); //左上角圆角
                path.lineTo(source.getWidth() - radius, 0);
                path.arcTo(new RectF(source.getWidth() - radius * 2, 0, source.getWidth(), radius * 2), -90, 90); //右上角圆角
                path.lineTo(source.getWidth(), source.getHeight());
                path.lineTo(0, source.getHeight());
                path.close();
                canvas.drawPath(path, paint);
            } else {
                // Without a border or topOnly, all four corners share the dp-derived radius.
                canvas.drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
            }
        }

        return result;
    }
}

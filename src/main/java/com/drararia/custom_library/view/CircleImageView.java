/*
 * Draws the drawable inside the padded area as the largest centred circle, cropped to cover it, in
 * three layers: an optional fill circle, the image through a scaled BitmapShader, and a stroked
 * border ring. super.onDraw is not called, so everything visible comes from onDraw here. Each
 * attribute is read once in the constructor, the civ_ name first and the unprefixed name as its
 * fallback. Drawables that are not BitmapDrawables are drawn into a new bitmap on every draw.
 */
package com.drararia.custom_library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.drararia.custom_library.R;

/**
 * An image cropped to a circle (centre crop), with an optional fill behind it and a border ring.
 * Attributes: civ_border_width/border_width, civ_border_color/border_color,
 * civ_border_overlay/border_overlay (the border drawn over the image instead of around it),
 * civ_fill_color/solid_color.
 */
public class CircleImageView extends ImageView {

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();

    private int borderColor = Color.BLACK;
    private int borderWidth = 0;
    private int fillColor = Color.TRANSPARENT;
    private boolean borderOverlay = false;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyleAttr, 0);
        // The unprefixed attribute is the default of the civ_ one, so civ_ wins when both are set;
        // the constant is used only when neither is set.
        borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_civ_border_width,
                a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0));
        borderColor = a.getColor(R.styleable.CircleImageView_civ_border_color,
                a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK));
        borderOverlay = a.getBoolean(R.styleable.CircleImageView_civ_border_overlay,
                a.getBoolean(R.styleable.CircleImageView_border_overlay, false));
        fillColor = a.getColor(R.styleable.CircleImageView_civ_fill_color,
                a.getColor(R.styleable.CircleImageView_solid_color, Color.TRANSPARENT));
        a.recycle();
        // A stroke is centred on its circle's path, so onDraw moves the ring's path inward by half
        // the width.
        borderPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    public void setBorderColor(int borderColor) {
        // An unchanged colour skips the redraw.
        if (this.borderColor == borderColor) {
            return;
        }
        this.borderColor = borderColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        // Half the shorter padded side; for 100x80 content, outer is 40.
        float outer = Math.min(width, height) / 2f;
        // With overlay, the image fills the whole circle and the ring covers its edge; otherwise
        // the image shrinks by the border width, e.g. outer 40 and border 4 give 36.
        float imageRadius = borderOverlay ? outer : outer - borderWidth;

        // The fill uses the image's radius, so it shows through transparent parts of the bitmap.
        if (fillColor != Color.TRANSPARENT) {
            fillPaint.setColor(fillColor);
            canvas.drawCircle(cx, cy, imageRadius, fillPaint);
        }

        Bitmap bitmap = toBitmap(getDrawable());
        // The image radius is zero or negative when the border is at least as wide as the outer
        // radius; the image is then skipped.
        if (bitmap != null && imageRadius > 0) {
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // Centre crop of the bitmap onto the circle's square.
            float side = imageRadius * 2;
            // The larger ratio makes the bitmap cover the square: side 72 and a 200x100 bitmap
            // give max(0.36, 0.72) = 0.72, so 144x72, with the width cropped evenly.
            float scale = Math.max(side / bitmap.getWidth(), side / bitmap.getHeight());
            shaderMatrix.setScale(scale, scale);
            // Moves the scaled bitmap's centre onto the circle's centre.
            shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
            shader.setLocalMatrix(shaderMatrix);
            bitmapPaint.setShader(shader);
            canvas.drawCircle(cx, cy, imageRadius, bitmapPaint);
        }

        if (borderWidth > 0) {
            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth(borderWidth);
            // Path radius outer - width/2 puts the ring's outer edge on outer: 40 and 4 give path
            // 38, ring 36 to 40, meeting a 36 image.
            canvas.drawCircle(cx, cy, outer - borderWidth / 2f, borderPaint);
        }
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Intrinsic sizes are -1 for drawables without one, so they are raised to a 1x1 bitmap.
        int w = Math.max(drawable.getIntrinsicWidth(), 1);
        int h = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds are saved and restored so drawing here leaves the drawable laid out as
        // before.
        Rect bounds = drawable.copyBounds();
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        drawable.setBounds(bounds);
        return bitmap;
    }
}

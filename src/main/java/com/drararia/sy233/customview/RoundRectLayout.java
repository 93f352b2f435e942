/*
 * Clips everything this RelativeLayout draws (background, children and foreground) to a rounded
 * rectangle. The mode picks which corners are rounded. The path is built lazily in draw() and
 * cached by size, radius and mode, and it is rebuilt only when one of these changes. With
 * MODE_NONE nothing is clipped.
 */
package com.drararia.sy233.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RoundRectLayout extends RelativeLayout {
    /**
     * MODE_RIGHT is 4 and MODE_BOTTOM is 5, so code must use the names rather than assume an
     * order; draw() checks only MODE_NONE, and every other value goes through updateClipPath.
     */
    public static final int MODE_NONE = 0, MODE_ALL = 1, MODE_LEFT = 2, MODE_TOP = 3, MODE_BOTTOM = 5, MODE_RIGHT = 4;
    private Path clipPath;
    private int cornerRadius;
    /**
     * Size and radius of the last built path, compared on each draw to decide whether clipPath
     * must be rebuilt.
     */
    private int lastWidth, lastHeight, lastRadius;
    private int roundMode = MODE_ALL;

    public RoundRectLayout(Context context) {
        super(context);
        initView();
    }

    public RoundRectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // A clear background where XML gives none: a layout without one skips draw(Canvas) and its clip.
        if (getBackground() == null) setBackgroundDrawable(new ColorDrawable(0x00000000));
        // For a single rounded rectangle, EVEN_ODD fills the same area as the default winding
        // rule.
        clipPath = new Path();
        //设置Path FillType的属性为EVEN_ODD
        clipPath.setFillType(Path.FillType.EVEN_ODD);
        //设置圆角大小
        setCornerRadius(30);
    }

    public void setRoundMode(int mode) {
        roundMode = mode;
        // getWidth() is never negative, so after this the size check in updateClipPath fails and
        // the path is rebuilt on the next draw.
        lastWidth = -1; // the path is built again for the new mode
    }

    /**
     * Nothing is invalidated here, so the new radius shows on the next draw, when updateClipPath
     * sees it differs from lastRadius.
     */
    public void setCornerRadius(int radius) {
        cornerRadius = radius;
    }

    /**
     * The path is rebuilt only when width, height, radius or mode differ from the last build. Otherwise
     * the cached path is reused on every draw.
     */
    private void updateClipPath() {
        // A new mode is noticed only because setRoundMode resets lastWidth to -1.
        if (getWidth() == lastWidth && getHeight() == lastHeight && lastRadius == cornerRadius)
            return;
        lastWidth = getWidth();
        lastHeight = getHeight();
        lastRadius = cornerRadius;
        clipPath.reset();
        // The eight radii are x,y pairs for top-left, top-right, bottom-right and bottom-left; for
        // example MODE_LEFT with radius 30 rounds only the top-left and bottom-left corners by 30.
        switch (roundMode) {
            case MODE_LEFT:
                //设置圆角大小
                clipPath.addRoundRect(new RectF(0, 0, lastWidth, lastHeight),
                        new float[]{
                                cornerRadius, cornerRadius,
                                0f, 0f,
                                0f,0f,
                                cornerRadius,cornerRadius
                        }, Path.Direction.CW);
                break;
            case MODE_TOP:
                //设置圆角大小
                clipPath.addRoundRect(new RectF(0, 0, lastWidth, lastHeight),
                        new float[]{
                                cornerRadius, cornerRadius,
                                cornerRadius, cornerRadius,
                                0f, 0f,
                                0f,0f
                        }, Path.Direction.CW);
                break;
            case MODE_ALL:
                //设置圆角大小
                clipPath.addRoundRect(new RectF(0, 0, lastWidth, lastHeight), cornerRadius, cornerRadius, Path.Direction.CW);
                break;
            case MODE_BOTTOM:
                //设置圆角大小
                clipPath.addRoundRect(new RectF(0, 0, lastWidth, lastHeight),
                        new float[]{
                                0f, 0f,
                                0f, 0f,
                                cornerRadius, cornerRadius,
                                cornerRadius, cornerRadius
                        }, Path.Direction.CW);
                break;
            case MODE_RIGHT:
                //设置圆角大小
                clipPath.addRoundRect(new RectF(0, 0, lastWidth, lastHeight),
                        new float[]{
                                0f, 0f,
                                cornerRadius, cornerRadius,
                                cornerRadius, cornerRadius,
                                0f, 0f
                        }, Path.Direction.CW);
                break;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (roundMode != MODE_NONE) {
            // The save count is kept so restoreToCount removes exactly this clip, and drawing
            // after this view is not clipped by it.
            int save = canvas.save();//获取当前Canvas里图层的数量
            updateClipPath();
            // The clip is applied before super.draw, so the background is clipped along with the
            // children.
            canvas.clipPath(clipPath);
            super.draw(canvas);
            canvas.restoreToCount(save);
        } else {
            super.draw(canvas);
        }

    }
}

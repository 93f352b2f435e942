/*
 * Draws a blurred, tinted theme background behind a scrolling detail page by stacking four
 * children in add order: the raw image, a vertical gradient, a blurred full-screen copy clipped
 * below the scroll position, and a cover strip over the toolbar area. Callers set the toolbar, tab
 * bar, title and fade heights first. applyTheme then waits until onMeasure has built the rects and
 * calls loadBlurredBackground, which loads the image, blurs it twice on a worker thread and fades
 * the layers in on the UI thread. The scroll container reports positions to onTopChanged, which
 * stores lastScrollOffset and sets the cover alpha. BlurImageView.onDraw reads that offset to
 * place its rounded clip.
 */
package com.drararia.sy233.customview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.drararia.sy233.home.game.model.ThemeConfig;

import app.imageload.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import app.util.BlurUtil;
import app.util.DensityUtils;
import app.util.Logger;

public class DetailBlurView extends FrameLayout implements ScrollLayout.OnTopChangeListener {

    private Rect screenRect;
    /**
     * Fully transparent colour used as coverView's background until loadBlurredBackground replaces
     * it with a crop of the blurred bitmap.
     */
    private int coverColor = Color.parseColor("#00FFFFFF");
    private Rect clipRect;
    private Rect blurRect;
    private LinearGradient gradient;
    private Rect imageRect;
    /**
     * Theme tint painted over the blurred image in BlurImageView.onDraw; it starts fully
     * transparent, so nothing is tinted before a theme loads.
     */
    private int overlayColor = Color.parseColor("#00FFFFFF");
    private Rect toolBarRect;
    private int toolBarHeight;
    private int tabBarHeight;
    private int titleLayoutHeight;
    private RectF cornerRect;
    private Rect bgRect;
    /**
     * Side of the squares that hold the clip's top corner arcs; onTopChanged switches it between
     * 18dp and 1.
     */
    private int cornerRadius;
    private int screenHeight;
    private int screenWidth;
    private Bitmap blurredBitmap;
    /**
     * Last y passed to onTopChanged; it also picks the cover fade direction when a bitmap arrives.
     */
    private int scrollY;
    private Path clipPath;
    /**
     * Pixel distance over which the cover alpha ramps from 0 to 1; it is the divisor in
     * onTopChanged.
     */
    private int alphaHeight;
    /**
     * titleLayoutHeight minus the last scroll y, and the top edge of the blur clip; starting at 0
     * puts the clip at the view's top.
     */
    private int lastScrollOffset = 0;
    private int titleHeight;
    private int initialColor = Color.parseColor("#FFFFFFFF");
    boolean loaded = false;
    private Paint paint;
    private GradientDrawable gradientDrawable;
    private BlurImageView blurView;
    private ImageView coverView;
    private ImageView backgroundImage;
    private Bitmap cachedBitmap;
    private ImageView gradientView;
    private ThemeConfig themeConfig;

    public DetailBlurView(Context context) {
        super(context);
    }

    /**
     * Only this constructor creates the paint, the path, blurRect and the child views; views built
     * with the other two constructors have none of these.
     */
    public DetailBlurView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        screenHeight = DensityUtils.getScreenHeight(getContext());
        screenWidth = DensityUtils.getScreenWidth(getContext());
        paint = new Paint();
        blurRect = new Rect(0, 0, screenWidth, screenHeight);

        cornerRadius = DensityUtils.dip2px(getContext(), 18f);
        cornerRect = new RectF(0, 0, screenWidth + cornerRadius, screenHeight + cornerRadius);

        clipPath = new Path();

        // On API 18 and below this forces a software layer, so the clipPath in BlurImageView is
        // drawn with the software canvas.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        backgroundImage = new ImageView(context);// 背景图
        backgroundImage.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(backgroundImage);
        // Stays hidden until loadBlurredBackground shows it along with gradientView.
        backgroundImage.setVisibility(GONE);

        gradientView = new ImageView(context);
        // These starting colours are replaced at load time by the theme colour, fading from
        // transparent to opaque.
        int[] colors = {Color.parseColor("#00172F41"), Color.parseColor("#FF172F41")};
        gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        gradientView.setBackgroundDrawable(gradientDrawable);
        gradientView.setVisibility(GONE);

        blurView = new BlurImageView(context);// 模糊图层
        blurView.setScaleType(ImageView.ScaleType.FIT_XY);
        blurView.setImageDrawable(new ColorDrawable(initialColor));

        coverView = new ImageView(context);// 透明度图层
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        coverView.setBackgroundDrawable(new ColorDrawable(coverColor));

        // Add order sets stacking: the gradient sits above the background image, the blur above
        // that, and coverView on top.
        addView(gradientView);
        addView(blurView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(coverView);
    }


    public DetailBlurView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setToolBarHeight(int toolBarHeight) {
        this.toolBarHeight = toolBarHeight;
    }

    public void setTabBarHeight(int tabBarHeight) {
        this.tabBarHeight = tabBarHeight;
    }

    public void setmTitleHeight(int mTitleHeight) {
        this.titleHeight = mTitleHeight;
    }

    public void setAlphaHeight(int alphaHeight) {
        this.alphaHeight = alphaHeight;
    }

    public void setmTitleLayoutHeight(int titleLayoutHeight) {
        this.titleLayoutHeight = titleLayoutHeight;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The rects use the screen size taken in the constructor, not the measured size, and read
        // the heights passed to the setters, so those setters have to run before measuring for the
        // toolbar and image rects to match.
        screenRect = new Rect(0, 0, screenWidth, screenHeight);
        clipRect = new Rect(0, 0, screenWidth, screenHeight);
        toolBarRect = new Rect(0, 0, screenWidth, toolBarHeight + tabBarHeight);
        bgRect = new Rect(0, 0, screenWidth, toolBarHeight + tabBarHeight);
        // Spans from the title's top (titleLayoutHeight - titleHeight) to cornerRadius below
        // titleLayoutHeight; e.g. 600, 200 and a 54px radius give rows 400 to 654, where
        // gradientView is placed.
        imageRect = new Rect(0, titleLayoutHeight - titleHeight, screenWidth, titleLayoutHeight + cornerRadius);
        coverView.setX(0);
        coverView.setY(0);
        // coverView covers exactly the toolbar plus tab bar strip at the top.
        coverView.setLayoutParams(new LayoutParams(bgRect.width(), bgRect.height()));

        gradientView.setX(imageRect.left);
        gradientView.setY(imageRect.top);
        gradientView.setLayoutParams(new LayoutParams(imageRect.width(), imageRect.height()));
    }

    public void applyTheme(ThemeConfig themeConfig, RequestBuilder<Bitmap> bitmapRequestBuilder) {
        Logger.d(themeConfig.toString());
        Logger.d(this.themeConfig == null ? "null" : this.themeConfig.toString());
        // An equal theme is skipped; themeConfig is set only in loadBlurredBackground and cleared
        // on detach.
        if (this.themeConfig == null || !this.themeConfig.equals(themeConfig)) {
            post(new Runnable() {
                @Override
                public void run() {
                    //为防止Rect width没initial,post一定的延迟
                    if (bgRect.width() > 0) {
                        loadBlurredBackground(themeConfig, bitmapRequestBuilder);
                    } else {
                        // Retries every 100 ms until onMeasure has produced a nonzero bgRect,
                        // which the cover crop needs once the bitmap arrives.
                        postDelayed(this, 100);
                    }
                }
            });
        }

    }

    public void loadBlurredBackground(final ThemeConfig themeConfig, RequestBuilder<Bitmap> bitmapRequestBuilder) {
        // Stored before the image arrives, so another applyTheme with an equal theme during
        // loading is skipped.
        this.themeConfig = themeConfig.clone();
        Logger.d(themeConfig.toString());
        Logger.d(this.themeConfig == null ? "null" : this.themeConfig.toString());
        backgroundImage.setVisibility(VISIBLE);
        gradientView.setVisibility(VISIBLE);
        overlayColor = themeConfig.overrideColor;
        // Re-runs onTopChanged with the stored scroll; it only updates the alpha and redraws when
        // the offset differs from lastScrollOffset.
        onTopChanged(null, scrollY);
        // A fixed query string is appended to the image address before loading.
        bitmapRequestBuilder
                .load(themeConfig.blurImg + "?imageView2/2/w/720/h/1280")
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(final Bitmap resource, Transition<? super Bitmap> transition) {
                        // Blurring runs on a new thread off the UI thread, and the results go back
                        // through post.
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                // The first pass shrinks the image to a fifth and blurs it, e.g.
                                // 720x1280 becomes 144x256. The result is scaled up to screen size
                                // and blurred again at full scale, which softens the enlarged
                                // pixels.
                                Bitmap blurred = blurBitmap(resource, 25f, 0.2f);
                                blurred = BlurUtil.scaleBitmap(blurred, screenWidth, screenHeight);
                                final Bitmap result = blurBitmap(blurred, 25f, 1f);

                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Logger.i("delay100 onResourceReady");
                                        blurredBitmap = result;
                                        // Both layers are zeroed before the new bitmaps are
                                        // swapped in; the animation below then starts them from
                                        // 0.5.
                                        blurView.setAlpha(0f);
                                        backgroundImage.setAlpha(0f);
                                        backgroundImage.setImageBitmap(resource);
                                        blurView.setImageBitmap(blurredBitmap);
                                        try {
                                            // Crops the toolbar and tab bar region from the top of
                                            // the blurred bitmap so coverView shows the same blur.
                                            // createBitmap throws if bgRect is larger than the
                                            // bitmap; the catch absorbs that, and the old
                                            // background stays.
                                            Bitmap coverBmp = Bitmap.createBitmap(blurredBitmap, 0, 0, bgRect.width(), bgRect.height());
                                            coverView.setBackgroundDrawable(new BitmapDrawable(coverBmp));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        int argb = overlayColor & 0x00FFFFFF;//这是透明的overlay
                                        int i = (int) (((overlayColor & 0xFF000000) >>> 24) * 0.8f);//计算80%的透明度
                                        // Example: overlay 0xFF102030 gives argb 0x00102030 and
                                        // alpha 255 * 0.8 = 204, so coverView gets 0xCC102030.
                                        int alpha = i << 24 | argb;
                                        // The gradient runs top to bottom from the theme colour
                                        // fully transparent to the same colour fully opaque.
                                        gradientDrawable.setColors(new int[]{argb | 0, argb | 0xFF000000});
                                        coverView.setImageDrawable(new ColorDrawable(alpha));
                                        postInvalidate();

                                        ObjectAnimator bgAlpha = ObjectAnimator.ofFloat(backgroundImage, "alpha", 0.5f, 1.0f);
                                        ObjectAnimator blurAlpha = ObjectAnimator.ofFloat(blurView, "alpha", 0.5f, 1.0f);
                                        // Near the top (scrollY under 100) the cover fades out to
                                        // 0; otherwise it fades in to 1. onAnimationEnd then sets
                                        // the exact value.
                                        ObjectAnimator coverAlpha = scrollY < 100 ? ObjectAnimator.ofFloat(coverView, "alpha", 0.2f, 0.f) : ObjectAnimator.ofFloat(coverView, "alpha", 0.2f, 1.0f);
                                        AnimatorSet as = new AnimatorSet();
                                        as.playTogether(bgAlpha, blurAlpha, coverAlpha);
                                        as.setDuration(600);
                                        as.addListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                //force fix set cover view alpha
                                                lastScrollOffset = Integer.MIN_VALUE;
                                                // Resetting lastScrollOffset to MIN_VALUE stops
                                                // onTopChanged from skipping an unchanged offset, so
                                                // it recomputes the cover alpha from scrollY and
                                                // overrides the animated end value.
                                                onTopChanged(null, scrollY);
                                            }
                                        });
                                        as.start();

                                    }
                                });
                            }
                        }.start();

                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        super.onLoadCleared(placeholder);
                    }
                });

    }

    /**
     * Returns a blurred copy at the scaled size, not the input size; e.g. scaleFactor 0.2 on
     * 1000x500 returns 200x100. Scaling uses no filtering. ScriptIntrinsicBlur accepts radii above
     * 0 up to 25, so 25 is its strongest setting.
     */
    Bitmap blurBitmap(Bitmap bitmap, float radius, float scaleFactor) {
        //Scale the source down and create an output bitmap of the same size
        Bitmap smallBitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scaleFactor), Math.round(bitmap.getHeight() * scaleFactor), false);
        Bitmap outputBitmap = Bitmap.createBitmap(smallBitmap);

        //Instantiate a new Renderscript
        RenderScript rs = RenderScript.create(getContext());

        //Create an Intrinsic Blur Script using the Renderscript
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        //Create the Allocations (in/out) with the Renderscript and the in/out bitmaps
        Allocation tmpIn = Allocation.createFromBitmap(rs, smallBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);


        //Set the radius of the blur
        theIntrinsic.setRadius(radius);

        //Perform the Renderscript
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);

        //Copy the final bitmap created by the out Allocation to the outBitmap
        tmpOut.copyTo(outputBitmap);

        // The RenderScript objects are created per call and destroyed here, after copyTo has
        // already put the pixels into outputBitmap.
        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();
        rs.destroy();

        return outputBitmap;
    }

    /**
     * Each of these four helpers fills a corner-sized square at one corner of a width by height
     * area.
     */
    private void drawTopLeft(Canvas mCanvas, Paint mPaint, int corner, int width, int height) {
        mCanvas.drawRect(new Rect(0, 0, corner, corner), mPaint);
    }

    private void drawTopRight(Canvas mCanvas, Paint mPaint, int corner, int width, int height) {
        mCanvas.drawRect(new Rect(width - corner, 0, width, corner), mPaint);
    }

    private void drawBottomLeft(Canvas mCanvas, Paint mPaint, int corner, int width, int height) {
        mCanvas.drawRect(new Rect(0, height - corner, corner, height), mPaint);
    }

    private void drawBottomRight(Canvas mCanvas, Paint mPaint, int corner, int width, int height) {
        mCanvas.drawRect(new Rect(width - corner, height - corner, width, height), mPaint);
    }


    public int getCurrentScrollY() {
        return scrollY;
    }

    @Override
    public void onTopChanged(View scrollView, int y) {
        this.scrollY = y;
        // The offset shrinks as y grows and becomes the clip top for the blur layer.
        int scrollOffset = titleLayoutHeight - y;
        float alphaFactor = 0;

        // An offset equal to the last one does nothing, which is why the load path resets
        // lastScrollOffset to force a pass.
        if (lastScrollOffset != scrollOffset) {
            lastScrollOffset = scrollOffset;


            if (lastScrollOffset <= toolBarHeight + alphaHeight) {
                // Example with toolBarHeight 150, alphaHeight 100 and titleLayoutHeight 600: y 400
                // gives offset 200, under 250, so alpha is (250-200)/100 = 0.5 and the radius
                // 18dp. y 500 gives offset 100 and a factor of 1.5, clamped to 1 with radius 1.
                alphaFactor = (float) (toolBarHeight + alphaHeight - lastScrollOffset) / alphaHeight;
                if (alphaFactor >= 1) {
                    alphaFactor = 1;
                    cornerRadius = 1;
                } else {
                    cornerRadius = DensityUtils.dip2px(getContext(), 18f);
                }

                if (alphaFactor <= 0f) {
                    alphaFactor = 0f;
                }

                coverView.setAlpha(alphaFactor);
            } else {
                // Above the threshold the cover stays fully transparent.
                alphaFactor = 0;
                coverView.setAlpha(0);
            }

            // Only blurView redraws; its onDraw reads the new lastScrollOffset and cornerRadius.
            blurView.invalidate(blurRect);

        }
    }


    /**
     * Draws its image only below lastScrollOffset, with rounded top corners, then tints that
     * region with overlayColor. It uses the outer view's clipRect, clipPath, paint and
     * cornerRadius, so it depends on onMeasure having built clipRect.
     */
    private class BlurImageView extends ImageView {

        public BlurImageView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Moves the shared clipRect's top edge on every draw, so clipRect always reflects the
            // last scroll offset.
            clipRect.top = lastScrollOffset;
            // Enables antialiasing and bitmap filtering for the scaled image and the curved clip
            // edge.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

            // clip to a rect with rounded top corners starting at the current scroll offset
            clipPath.reset();
            // Each arc is inscribed in a square of side cornerRadius, so the visible curve radius
            // is half of it; e.g. 18dp gives a 9dp rounding.
            clipPath.arcTo(new RectF(0, clipRect.top, cornerRadius, clipRect.top + cornerRadius), 180, 90);
            clipPath.lineTo(clipRect.width() - cornerRadius, clipRect.top);
            clipPath.arcTo(new RectF(clipRect.width() - cornerRadius, clipRect.top, clipRect.width(), clipRect.top + cornerRadius), 270, 90);
            clipPath.lineTo(clipRect.width(), clipRect.bottom);
            clipPath.lineTo(0, clipRect.bottom);
            clipPath.lineTo(0, clipRect.top + cornerRadius);
            canvas.clipPath(clipPath);
            super.onDraw(canvas);
            paint.setColor(overlayColor);
            // The tint is drawn after the image inside the same clip, so overlayColor's alpha sets
            // how strongly the blur is coloured and the rounded corners stay untinted.
            canvas.drawRect(clipRect, paint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A solid colour goes back in before recycling, so blurView never draws a recycled bitmap.
        // Clearing themeConfig makes the next applyTheme reload even an equal theme.
        if (blurredBitmap != null && !blurredBitmap.isRecycled()) {
            blurView.setImageDrawable(new ColorDrawable(initialColor));
            blurredBitmap.recycle();
            blurredBitmap = null;
            themeConfig = null;
        }
    }
}

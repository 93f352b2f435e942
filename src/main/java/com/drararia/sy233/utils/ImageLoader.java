/*
 * Builds preconfigured image requests for the app's own loader wrapper in plain, rounded,
 * top-rounded, color-placeholder, circular avatar, GIF and circular bitmap variants. All request
 * builders share the same fade-in transition, high priority and automatic disk caching, and differ
 * in crop shape, transform and placeholder. Callers still supply the source and target.
 * getDefaultOptions is a separate Glide RequestOptions set with no disk cache and no animation.
 */
package com.drararia.sy233.utils;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.drararia.custom_library.R;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import app.imageload.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.ViewPropertyTransition;

/**
 * 图片加载辅助类
 */
public class ImageLoader {
    public static RequestOptions getDefaultOptions() {
        // Loads skip the disk cache entirely and show no animation, and failures show the
        // bmp_error image.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .error(R.mipmap.bmp_error)
                .dontAnimate()
                .priority(Priority.HIGH) // 设置加载图片的优先级
                .diskCacheStrategy(DiskCacheStrategy.NONE);
        return options;
    }


    public static RequestBuilder<Drawable> getDefaultRequest(Context context) {
        // Same as the rounded request, with the border outline switched off.
        return getRoundedRequest(context, false);
    }

    public static RequestBuilder<Drawable> getRoundedRequest(Context context, boolean withBorder) {
        // The fully qualified name is needed because this class shares the simple name
        // ImageLoader. RoundedBitmapTransform rounds the corners to 5 dp and, with withBorder,
        // also detects the image's transparent edge and outlines it.
        return app.imageload.ImageLoader.with(context).asDrawable()
                .transition(getFadeTransition())
                .transform(new RoundedBitmapTransform(5, withBorder))
                .priority(Priority.HIGH) // 设置加载图片的优先级
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .placeholder(R.drawable.default_icon_bg)
                .error(R.drawable.default_icon_bg);
    }

    public static RequestBuilder<Drawable> getTopRoundedRequest(Context context) {
        // Same as getRoundedRequest except that only the two top corners are rounded, leaving the
        // bottom square.
        return app.imageload.ImageLoader.with(context).asDrawable()
                .transition(getFadeTransition())
                .transform(new RoundedBitmapTransform(5).setTopOnly(true))
                .priority(Priority.HIGH) // 设置加载图片的优先级
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .placeholder(R.drawable.default_icon_bg)
                .error(R.drawable.default_icon_bg);
    }

    public static GenericTransitionOptions getFadeTransition() {
        // Runs on the target view whenever Glide applies the transition. Alpha animates from 0.4
        // to fully opaque over 500 ms, so the image never starts fully invisible.
        return GenericTransitionOptions.with(new ViewPropertyTransition.Animator() {
            @Override
            public void animate(final View view) {
                ObjectAnimator animator = ObjectAnimator
                        .ofFloat(view, "alpha", 0.4F, 1F)
                        .setDuration(500L);

                animator.start();
            }
        });
    }

    /**
     * 替代前景图路径的默认图请求对象
     */
    public static RequestBuilder<Drawable> getColorPlaceholderRequest(Context context) {
        // Shows a solid default_img color both while loading and on error, and fitCenter keeps the
        // whole image visible inside the view.
        return app.imageload.ImageLoader.with(context).asDrawable()
                .fitCenter()
                .transition(getFadeTransition())
                .priority(Priority.HIGH) // 设置加载图片的优先级
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .placeholder(new ColorDrawable(context.getResources().getColor(R.color.default_img)))
                .error(new ColorDrawable(context.getResources().getColor(R.color.default_img)));
    }

    /**
     * 用户头像请求对象
     */
    public static RequestBuilder<Drawable> getUserHeadRequest(Context context) {
        // circleCrop makes avatars round, and user_head_default stands in while loading and on
        // failure.
        return app.imageload.ImageLoader.with(context).asDrawable()
                .circleCrop()
                .transition(getFadeTransition())
                .priority(Priority.HIGH) // 设置加载图片的优先级
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .placeholder(R.mipmap.user_head_default)
                .error(R.mipmap.user_head_default);
    }

    /**
     * gif请求对象
     */
    public static RequestBuilder<GifDrawable> getGifRequest(Context context) {
        // asGif asks for GifDrawable output. When that fails, the same color drawable used as the
        // placeholder is shown.
        return app.imageload.ImageLoader.with(context)
                .asGif()
                .transition(getFadeTransition())
                .priority(Priority.HIGH) // 设置加载图片的优先级
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .placeholder(new ColorDrawable(context.getResources().getColor(R.color.default_img)))
                .error(new ColorDrawable(context.getResources().getColor(R.color.default_img)));
    }

    public static RequestBuilder<Bitmap> getBitmapRequest(Context context) {
        // Returns a circle-cropped Bitmap with no placeholder or error image, for callers that
        // need the pixels rather than a Drawable.
        return app.imageload.ImageLoader.with(context).asBitmap()
                .circleCrop()
                .transition(getFadeTransition())
                .priority(Priority.HIGH) // 设置加载图片的优先级
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
    }


}

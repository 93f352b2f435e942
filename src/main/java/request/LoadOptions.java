package request;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestOptions;

/**
 * Glide's RequestOptions under the names that the app's typed options (ImageRequestOptions) call.
 * Each method here does what the Glide method it names does; the result is this object, or a copy
 * of the same runtime class when auto-clone is on.
 */
public class LoadOptions extends RequestOptions {

    /**
     * A fresh set of options that changes nothing until something is set on it.
     */
    public static LoadOptions create() {
        return new LoadOptions();
    }

    public LoadOptions applyTheme(Resources.Theme theme) {
        return (LoadOptions) theme(theme);
    }

    public LoadOptions applyRequestOptions(LoadOptions other) {
        return (LoadOptions) apply(other);
    }

    /**
     * Applies the transformation to resources of the class only where they can be transformed.
     */
    public <Y> LoadOptions transformFor(Class<Y> resourceClass, Transformation<Y> transformation) {
        return (LoadOptions) optionalTransform(resourceClass, transformation);
    }

    /**
     * Requires the transformation for resources of the class: a load that cannot apply it fails.
     */
    public <Y> LoadOptions setTransform(Class<Y> resourceClass, Transformation<Y> transformation) {
        return (LoadOptions) transform(resourceClass, transformation);
    }

    public LoadOptions overrideSize(int width, int height) {
        return (LoadOptions) override(width, height);
    }

    public LoadOptions setMaxSize(int size) {
        return (LoadOptions) override(size);
    }

    public LoadOptions frameTime(long frameTimeMicros) {
        return (LoadOptions) frame(frameTimeMicros);
    }

    public LoadOptions decodeFormat(DecodeFormat format) {
        return (LoadOptions) format(format);
    }

    public <Y> LoadOptions setOption(Option<Y> option, Y value) {
        return (LoadOptions) set(option, value);
    }

    public LoadOptions bitmapTransform(BitmapTransformation transformation) {
        return (LoadOptions) transform(transformation);
    }

    public LoadOptions resourceClass(Class<?> resourceClass) {
        return (LoadOptions) decode(resourceClass);
    }

    public LoadOptions skipMemory(boolean skip) {
        return (LoadOptions) skipMemoryCache(skip);
    }

    public LoadOptions errorDrawable(Drawable drawable) {
        return (LoadOptions) error(drawable);
    }

    public LoadOptions placeholderId(int resourceId) {
        return (LoadOptions) placeholder(resourceId);
    }

    public LoadOptions fallbackId(int resourceId) {
        return (LoadOptions) fallback(resourceId);
    }

    /**
     * Calls Glide's clone directly, so a subclass may override clone() with this method.
     */
    public LoadOptions cloneOptions() {
        return (LoadOptions) super.clone();
    }
}

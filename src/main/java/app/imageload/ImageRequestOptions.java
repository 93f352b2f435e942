/*
 * Wraps the base LoadOptions builder so that each chained setting keeps the ImageRequestOptions
 * type. Each base override forwards to a matching method ending in Typed, which calls the base
 * version through super and casts the result back. Going through super is what keeps an override
 * from calling itself again. Static factories either build a new instance with one setting
 * applied, or hand out shared, locked instances for common transforms. The casts hold only while
 * the base methods return this instance or another ImageRequestOptions, such as a copy of it.
 */
package app.imageload;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import request.LoadOptions;

public final class ImageRequestOptions extends LoadOptions {

    /**
     * Each override below takes one path: the override, then its Typed method, then the base
     * method via super, then a cast back. If a Typed method called the plain name instead of
     * super, it would reach the override again and recurse until the stack overflows.
     */
    @Override
    public LoadOptions applyTheme(Resources.Theme theme) {
        return applyThemeTyped(theme);
    }

    /**
     * Copies the other options' settings through the base method; the argument may be any
     * LoadOptions, but the returned object must be an ImageRequestOptions for the cast in
     * applyRequestOptionsTyped to pass.
     */
    @Override
    public LoadOptions applyRequestOptions(LoadOptions other) {
        return applyRequestOptionsTyped(other);
    }

    /**
     * The base signature uses raw Class and Transformation, so the raw arguments pass into the generic
     * transformForTyped without a compile-time type check.
     */
    @Override
    public LoadOptions transformFor(Class aClass, Transformation transformation) {
        return transformForTyped(aClass, transformation);
    }

    @Override
    public LoadOptions sizeMultiplier(float sizeMultiplier) {
        return sizeMultiplierTyped(sizeMultiplier);
    }

    @Override
    public LoadOptions overrideSize(int width, int height) {
        return overrideSizeTyped(width, height);
    }

    @Override
    public LoadOptions frameTime(long frameTimeMicros) {
        return frameTimeTyped(frameTimeMicros);
    }

    @Override
    public LoadOptions encodeFormat(Bitmap.CompressFormat format) {
        return encodeFormatTyped(format);
    }

    @Override
    public LoadOptions priority(Priority priority) {
        return priorityTyped(priority);
    }

    @Override
    public LoadOptions diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
        return diskCacheStrategyTyped(strategy);
    }

    @Override
    public LoadOptions downsample(DownsampleStrategy strategy) {
        return downsampleTyped(strategy);
    }

    @Override
    public LoadOptions decodeFormat(com.bumptech.glide.load.DecodeFormat decodeFormat) {
        return decodeFormatTyped(decodeFormat);
    }

    /**
     * The raw Option and Object reach the generic setOptionTyped unchecked, so a value of the
     * wrong type for its option compiles here; withOption below keeps the two types tied.
     */
    @Override
    public LoadOptions setOption(Option option, Object o) {
        return setOptionTyped(option, o);
    }

    /**
     * A raw Transformation is handed to transformTyped, which declares Transformation<Bitmap>, so
     * nothing checks the resource type at compile time on this path.
     */
    @Override
    public LoadOptions transform(Transformation transformation) {
        return transformTyped(transformation);
    }

    /**
     * BitmapTransformation is a Transformation<Bitmap>, so this path is typed for bitmaps from the
     * start, unlike transform.
     */
    @Override
    public LoadOptions bitmapTransform(BitmapTransformation transformation) {
        return bitmapTransformTyped(transformation);
    }

    /**
     * The raw Class flows into resourceClassTyped, which takes Class<?>, so any class is accepted.
     */
    @Override
    public LoadOptions resourceClass(Class aClass) {
        return resourceClassTyped(aClass);
    }

    /**
     * As with transformFor, the raw class and transformation reach setTransformTyped with no check
     * that both refer to the same resource type.
     */
    @Override
    public LoadOptions setTransform(Class aClass, Transformation transformation) {
        return setTransformTyped(aClass, transformation);
    }

    @Override
    public LoadOptions skipMemory(boolean isSkipMemory) {
        return skipMemoryTyped(isSkipMemory);
    }

    @Override
    public LoadOptions placeholder(Drawable drawable) {
        return placeholderTyped(drawable);
    }

    /**
     * The raw transformation goes to optionalTransformTyped, whose parameter is
     * Transformation<Bitmap>, without a compile-time check.
     */
    @Override
    public LoadOptions optionalTransform(Transformation transformation) {
        return optionalTransformTyped(transformation);
    }

    @Override
    public LoadOptions onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        return onlyRetrieveFromCacheTyped(onlyRetrieveFromCache);
    }

    /**
     * clone and cloneOptions both go to cloneTyped, which calls super.cloneOptions, so both return
     * the same kind of copy and the base clone is not called from here.
     */
    @Override
    public LoadOptions clone() {
        return cloneTyped();
    }

    @Override
    public LoadOptions fallback(Drawable drawable) {
        return fallbackTyped(drawable);
    }

    @Override
    public LoadOptions useAnimationPool(boolean useAnimationPool) {
        return animationPoolTyped(useAnimationPool);
    }

    /**
     * Takes a resource id; a Drawable goes through errorDrawable instead, and each has its own
     * Typed method.
     */
    @Override
    public LoadOptions error(int resourceId) {
        return errorTyped(resourceId);
    }

    @Override
    public LoadOptions errorDrawable(Drawable errorDrawable) {
        return errorDrawableTyped(errorDrawable);
    }

    @Override
    public LoadOptions placeholderId(int placeholderId) {
        return placeholderIdTyped(placeholderId);
    }

    @Override
    public LoadOptions cloneOptions() {
        return cloneTyped();
    }

    @Override
    public LoadOptions fallbackId(int fallbackId) {
        return fallbackIdTyped(fallbackId);
    }

    /**
     * The int is forwarded unchanged, and timeoutTyped names it in milliseconds.
     */
    @Override
    public LoadOptions timeout(int timeout) {
        return timeoutTyped(timeout);
    }

    /**
     * Shared by the setMaxSize override and the static withMaxSize factory; the size passes
     * through unchanged.
     */
    @Override
    public LoadOptions setMaxSize(int maxSize) {
        return maxSizeTyped(maxSize);
    }

    /**
     * Goes to dontAnimateTyped2, so search for that exact name when changing this path.
     */
    @Override
    public LoadOptions dontAnimate() {
        return dontAnimateTyped2();
    }

    /**
     * The fixed transforms from here down to optionalCircleCrop take no arguments and only
     * forward; the cached static instances below are built from the Typed versions of some of
     * them.
     */
    @Override
    public LoadOptions centerCrop() {
        return centerCropTyped();
    }

    @Override
    public LoadOptions fitCenter() {
        return fitCenterTyped();
    }

    @Override
    public LoadOptions centerInside() {
        return centerInsideTyped();
    }

    @Override
    public LoadOptions circleCrop() {
        return circleCropTyped();
    }

    /**
     * dontTransformInstance is built from this chain, so a change in the base method also changes
     * the shared instance made on its first use.
     */
    @Override
    public LoadOptions dontTransform() {
        return dontTransformTyped();
    }

    @Override
    public LoadOptions optionalCenterCrop() {
        return optionalCenterCropTyped();
    }

    @Override
    public LoadOptions optionalFitCenter() {
        return optionalFitCenterTyped();
    }

    @Override
    public LoadOptions optionalCenterInside() {
        return optionalCenterInsideTyped();
    }

    @Override
    public LoadOptions optionalCircleCrop() {
        return optionalCircleCropTyped();
    }

    @Override
    public LoadOptions autoClone() {
        return autoCloneTyped();
    }

    /**
     * lockTyped is the last step in each cached instance's chain, so the lock applies after the
     * transform is set.
     */
    @Override
    public LoadOptions lock() {
        return lockTyped();
    }

    // Shared locked instances, created on first use.
    private static ImageRequestOptions centerInsideOptions;
    /**
     * Only six transforms have shared instances; fitCenter, circleCrop and optionalCenterCrop need
     * a new instance and their Typed method.
     */
    private static ImageRequestOptions dontTransformOptions;
    private static ImageRequestOptions centerCropOptions;
    private static ImageRequestOptions optionalFitCenterOptions;
    private static ImageRequestOptions optionalCenterInsideOptions;
    private static ImageRequestOptions optionalCircleCropOptions;

    // Public API.
    public static ImageRequestOptions optionalCenterInsideInstance() {
        // Built in one chain (a new instance, then the transform, then lockTyped), so the stored
        // object is locked before it is first returned, and later calls return that same object.
        if (optionalCenterInsideOptions == null) {
            optionalCenterInsideOptions = new ImageRequestOptions().optionalCenterInsideTyped().lockTyped();
        }
        return optionalCenterInsideOptions;
    }

    // Public API.
    public static ImageRequestOptions optionalCircleCropInstance() {
        // Same lazy pattern. Every caller receives this one object, so a caller that needs more
        // settings builds them on its own new instance or on a clone.
        if (optionalCircleCropOptions == null) {
            optionalCircleCropOptions = new ImageRequestOptions().optionalCircleCropTyped().lockTyped();
        }
        return optionalCircleCropOptions;
    }

    // Public API.
    public static ImageRequestOptions centerInsideInstance() {
        if (centerInsideOptions == null) {
            centerInsideOptions = new ImageRequestOptions().centerInsideTyped().lockTyped();
        }
        return centerInsideOptions;
    }

    // Public API.
    public static ImageRequestOptions dontTransformInstance() {
        // The first call fixes this object, so the base dontTransform settings at that moment stay
        // in place for as long as the class stays loaded.
        if (dontTransformOptions == null) {
            dontTransformOptions = new ImageRequestOptions().dontTransformTyped().lockTyped();
        }
        return dontTransformOptions;
    }

    // Public API.
    public static ImageRequestOptions centerCropInstance() {
        if (centerCropOptions == null) {
            centerCropOptions = new ImageRequestOptions().centerCropTyped().lockTyped();
        }
        return centerCropOptions;
    }

    // Public API.
    public static ImageRequestOptions optionalFitCenterInstance() {
        if (optionalFitCenterOptions == null) {
            optionalFitCenterOptions = new ImageRequestOptions().optionalFitCenterTyped().lockTyped();
        }
        return optionalFitCenterOptions;
    }

    // Public API.
    @SuppressWarnings({"unused", "CheckResult"})
    public static ImageRequestOptions withSizeMultiplier(float sizeMultiplier) {
        // Each with factory from here on returns a new instance with one setting applied and not
        // passed through lockTyped, so the caller can keep chaining Typed calls; nothing is
        // cached.
        return new ImageRequestOptions().sizeMultiplierTyped(sizeMultiplier);
    }

    // Public API.
    @SuppressWarnings({"unused", "CheckResult"})
    public static ImageRequestOptions withDownsample(DownsampleStrategy strategy) {
        return new ImageRequestOptions().downsampleTyped(strategy);
    }

    // Public API.
    @SuppressWarnings({"unused", "CheckResult"})
    public static ImageRequestOptions withPriority(Priority priority) {
        return new ImageRequestOptions().priorityTyped(priority);
    }

    // Public API.
    @SuppressWarnings({"unused", "CheckResult"})
    public static ImageRequestOptions withPlaceholder(Drawable drawable) {
        return new ImageRequestOptions().placeholderTyped(drawable);
    }

    // Public API.
    @SuppressWarnings({"unused", "CheckResult"})
    public static ImageRequestOptions withError(int error) {
        return new ImageRequestOptions().errorTyped(error);
    }

    // Public API.
    @SuppressWarnings({"unused", "CheckResult"})
    public static ImageRequestOptions withErrorDrawable(Drawable drawable) {
        return new ImageRequestOptions().errorDrawableTyped(drawable);
    }

    // Public API.
    @SuppressWarnings({"unused", "CheckResult"})
    public static ImageRequestOptions withFallbackId(int id) {
        return new ImageRequestOptions().fallbackIdTyped(id);
    }

    // Public API.
    @SuppressWarnings({"unused", "CheckResult"})
    public static ImageRequestOptions withAnimationPool(boolean useAnimationPool) {
        return new ImageRequestOptions().animationPoolTyped(useAnimationPool);
    }

    // Public API.
    @SuppressWarnings({"unused", "CheckResult"})
    public static ImageRequestOptions withOverrideSize(int width, int height) {
        return new ImageRequestOptions().overrideSizeTyped(width, height);
    }

    // Public API.
    @SuppressWarnings({"unused", "CheckResult"})
    public static ImageRequestOptions withTimeout(int timeout) {
        return new ImageRequestOptions().timeoutTyped(timeout);
    }

    // Public API.
    @SuppressWarnings({"unused", "CheckResult"})
    public static ImageRequestOptions withDecodeFormat(com.bumptech.glide.load.DecodeFormat format) {
        return new ImageRequestOptions().decodeFormatTyped(format);
    }

    // Public API.
    @SuppressWarnings({"unused", "CheckResult"})
    public static ImageRequestOptions withTransform(Transformation<Bitmap> transformation) {
        // Typed as Transformation<Bitmap>, so this factory accepts only bitmap transformations,
        // unlike the raw transform override.
        return new ImageRequestOptions().transformTyped(transformation);
    }

    // Public API.
    @SuppressWarnings({"unused", "CheckResult"})
    public static <T> ImageRequestOptions withOption(Option<T> option, T value) {
        // The shared type parameter T makes the compiler reject a value whose type does not match
        // the option, which the raw setOption override cannot do.
        return new ImageRequestOptions().setOptionTyped(option, value);
    }

    // Public API.
    @SuppressWarnings({"unused", "CheckResult"})
    public static ImageRequestOptions withResourceClass(Class<?> resourceClass) {
        // Any class is accepted; the wildcard places no bound on it.
        return new ImageRequestOptions().resourceClassTyped(resourceClass);
    }

    // Public API.
    @SuppressWarnings({"unused", "CheckResult"})
    public static ImageRequestOptions withDiskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
        return new ImageRequestOptions().diskCacheStrategyTyped(strategy);
    }

    // Public API.
    @SuppressWarnings({"unused", "CheckResult"})
    public static ImageRequestOptions withFrameTime(long frameTimeMicros) {
        return new ImageRequestOptions().frameTimeTyped(frameTimeMicros);
    }

    // Public API.
    @SuppressWarnings({"unused", "CheckResult"})
    public static ImageRequestOptions withBitmapTransform(BitmapTransformation transformation) {
        return new ImageRequestOptions().bitmapTransformTyped(transformation);
    }

    // Public API.
    @SuppressWarnings({"unused", "CheckResult"})
    public static ImageRequestOptions withMaxSize(int size) {
        return new ImageRequestOptions().maxSizeTyped(size);
    }

    // Public API.
    @SuppressWarnings({"unused", "CheckResult"})
    public static ImageRequestOptions withEncodeFormat(Bitmap.CompressFormat format) {
        return new ImageRequestOptions().encodeFormatTyped(format);
    }

    /**
     * From here on each Typed method calls the base method through super, which skips this class's
     * override, and casts the result to ImageRequestOptions. The cast throws ClassCastException if
     * the base returns an object of another class.
     */
    public ImageRequestOptions sizeMultiplierTyped(float sizeMultiplier) {
        return (ImageRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    public ImageRequestOptions skipMemoryTyped(boolean skipMemoryCache) {
        return (ImageRequestOptions) super.skipMemory(skipMemoryCache);
    }

    public ImageRequestOptions onlyRetrieveFromCacheTyped(boolean onlyRetrieveFromCache) {
        return (ImageRequestOptions) super.onlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    public ImageRequestOptions downsampleTyped(DownsampleStrategy strategy) {
        return (ImageRequestOptions) super.downsample(strategy);
    }

    public ImageRequestOptions priorityTyped(Priority priority) {
        return (ImageRequestOptions) super.priority(priority);
    }

    public ImageRequestOptions placeholderTyped(Drawable drawable) {
        return (ImageRequestOptions) super.placeholder(drawable);
    }

    public ImageRequestOptions errorTyped(int resourceId) {
        return (ImageRequestOptions) super.error(resourceId);
    }

    public ImageRequestOptions fallbackTyped(Drawable drawable) {
        return (ImageRequestOptions) super.fallback(drawable);
    }

    public ImageRequestOptions placeholderIdTyped(int placeholderId) {
        return (ImageRequestOptions) super.placeholderId(placeholderId);
    }

    public ImageRequestOptions errorDrawableTyped(Drawable errorDrawable) {
        return (ImageRequestOptions) super.errorDrawable(errorDrawable);
    }

    public ImageRequestOptions fallbackIdTyped(int fallbackId) {
        return (ImageRequestOptions) super.fallbackId(fallbackId);
    }

    public ImageRequestOptions applyThemeTyped(Resources.Theme theme) {
        return (ImageRequestOptions) super.applyTheme(theme);
    }

    public ImageRequestOptions animationPoolTyped(boolean animationPool) {
        return (ImageRequestOptions) super.useAnimationPool(animationPool);
    }

    public ImageRequestOptions overrideSizeTyped(int width, int height) {
        return (ImageRequestOptions) super.overrideSize(width, height);
    }

    public ImageRequestOptions timeoutTyped(int timeoutMs) {
        return (ImageRequestOptions) super.timeout(timeoutMs);
    }

    public ImageRequestOptions decodeFormatTyped(com.bumptech.glide.load.DecodeFormat format) {
        return (ImageRequestOptions) super.decodeFormat(format);
    }

    /**
     * Calls cloneOptions, not clone, on the base; the cast back works only if the base copy keeps
     * the runtime class ImageRequestOptions.
     */
    @SuppressWarnings("unchecked")
    public ImageRequestOptions cloneTyped() {
        return (ImageRequestOptions) super.cloneOptions();
    }

    /**
     * Generic in T, so direct callers must pass a value that matches the option; the super call
     * then receives them as the raw Option and Object.
     */
    @SuppressWarnings("unchecked")
    public <T> ImageRequestOptions setOptionTyped(Option<T> option, T value) {
        return (ImageRequestOptions) super.setOption(option, value);
    }

    public ImageRequestOptions resourceClassTyped(Class<?> resourceClass) {
        return (ImageRequestOptions) super.resourceClass(resourceClass);
    }

    public ImageRequestOptions encodeFormatTyped(Bitmap.CompressFormat bitmapCompressFormat) {
        return (ImageRequestOptions) super.encodeFormat(bitmapCompressFormat);
    }

    public ImageRequestOptions maxSizeTyped(int size) {
        return (ImageRequestOptions) super.setMaxSize(size);
    }

    public ImageRequestOptions diskCacheStrategyTyped(com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
        return (ImageRequestOptions) super.diskCacheStrategy(strategy);
    }

    public ImageRequestOptions frameTimeTyped(long frameTimeMicros) {
        return (ImageRequestOptions) super.frameTime(frameTimeMicros);
    }

    public ImageRequestOptions bitmapTransformTyped(BitmapTransformation transformation) {
        return (ImageRequestOptions)
                super.bitmapTransform(transformation);
    }

    /**
     * The dontAnimate override above is the only caller of this method in this class.
     */
    public ImageRequestOptions dontAnimateTyped2() {
        return (ImageRequestOptions) super.dontAnimate();
    }

    public ImageRequestOptions centerCropTyped() {
        return (ImageRequestOptions) super.centerCrop();
    }

    public ImageRequestOptions fitCenterTyped() {
        return (ImageRequestOptions) super.fitCenter();
    }

    public ImageRequestOptions centerInsideTyped() {
        return (ImageRequestOptions) super.centerInside();
    }

    public ImageRequestOptions circleCropTyped() {
        return (ImageRequestOptions) super.circleCrop();
    }

    public ImageRequestOptions dontTransformTyped() {
        return (ImageRequestOptions) super.dontTransform();
    }

    public ImageRequestOptions optionalCenterCropTyped() {
        return (ImageRequestOptions) super.optionalCenterCrop();
    }

    public ImageRequestOptions optionalFitCenterTyped() {
        return (ImageRequestOptions) super.optionalFitCenter();
    }

    public ImageRequestOptions optionalCenterInsideTyped() {
        return (ImageRequestOptions) super.optionalCenterInside();
    }

    public ImageRequestOptions optionalCircleCropTyped() {
        return (ImageRequestOptions) super.optionalCircleCrop();
    }

    /**
     * The transform override and the withTransform factory both end here.
     */
    public ImageRequestOptions transformTyped(Transformation<Bitmap> transformation) {
        return (ImageRequestOptions) super.transform(transformation);
    }

    @SuppressWarnings("unchecked")
    public ImageRequestOptions optionalTransformTyped(Transformation<Bitmap> transformation) {
        return (ImageRequestOptions) super.optionalTransform(transformation);
    }

    /**
     * Binds the class and the transformation to the same T for direct callers.
     */
    public <T> ImageRequestOptions transformForTyped(Class<T> resourceClass, Transformation<T> transformation) {
        return (ImageRequestOptions)
                super.transformFor(resourceClass, transformation);
    }

    /**
     * Same T binding as transformForTyped, but it calls the base setTransform instead of
     * transformFor.
     */
    public <T> ImageRequestOptions setTransformTyped(Class<T> resourceClass, Transformation<T> transformation) {
        return (ImageRequestOptions)
                super.setTransform(resourceClass, transformation);
    }

    /**
     * Forwards to the base autoClone; none of the cached instances use it.
     */
    public ImageRequestOptions autoCloneTyped() {
        return (ImageRequestOptions) super.autoClone();
    }

    /**
     * The object this returns is the one the cached getters store.
     */
    public ImageRequestOptions lockTyped() {
        return (ImageRequestOptions) super.lock();
    }

    /**
     * Accepts any LoadOptions, including ones that are not ImageRequestOptions; only the returned
     * object is cast.
     */
    public ImageRequestOptions applyRequestOptionsTyped(LoadOptions o) {
        return (ImageRequestOptions) super.applyRequestOptions(o);
    }
}

/*
 * Extends Glide's request builder so that every option and load call a screen chains returns the
 * app's builder type instead of Glide's. Each override calls the super method and only casts its
 * result. The casts hold as long as that method returns this builder or a clone of it, since a
 * clone keeps this subclass as its runtime class. ImageRequestManager creates instances through
 * the four-argument constructor, while the two-argument one copies an existing builder for the
 * download path.
 */
package app.imageload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;
import java.net.URL;

/**
 * Glide's RequestBuilder whose chained calls return this type, so the app's request presets keep
 * their type through a chain of options. Handed out by ImageRequestManager.
 */
public class RequestBuilder<TranscodeType> extends com.bumptech.glide.RequestBuilder<TranscodeType> {

    RequestBuilder(Class<TranscodeType> transcodeClass, com.bumptech.glide.RequestBuilder<?> other) {
        // Takes over the state of other under a new result class; used for download-only requests.
        super(transcodeClass, other);
    }

    RequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass,
                   Context context) {
        // The manager passed here is the one whose lifecycle the requests of this builder follow.
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    protected RequestBuilder<File> getDownloadOnlyRequest() {
        // Copies this builder, model included, into one that yields a File, then applies Glide's
        // download-only options. Without this override the download path would return Glide's
        // builder type.
        return new RequestBuilder<>(File.class, this).apply(DOWNLOAD_ONLY_OPTIONS);
    }

    @Override
    public RequestBuilder<TranscodeType> apply(BaseRequestOptions<?> options) {
        // apply merges options into this builder; for the same setting, options applied later in
        // the chain win over earlier ones.
        return (RequestBuilder<TranscodeType>) super.apply(options);
    }

    @Override
    public RequestBuilder<TranscodeType> transition(TransitionOptions<?, ? super TranscodeType> options) {
        // The transition options must accept TranscodeType or a super type of it, for example a
        // Drawable transition for a RequestBuilder<Drawable>.
        return (RequestBuilder<TranscodeType>) super.transition(options);
    }

    @Override
    public RequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> listener) {
        // Setting a listener replaces any listener set earlier on this builder.
        return (RequestBuilder<TranscodeType>) super.listener(listener);
    }

    @Override
    public RequestBuilder<TranscodeType> thumbnail(float sizeMultiplier) {
        // Glide takes a multiplier from 0 to 1. For example, 0.25 loads a thumbnail at a quarter
        // of the target size alongside the full request.
        return (RequestBuilder<TranscodeType>) super.thumbnail(sizeMultiplier);
    }

    @Override
    public RequestBuilder<TranscodeType> priority(Priority priority) {
        return (RequestBuilder<TranscodeType>) super.priority(priority);
    }

    @Override
    public RequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy) {
        // The strategy decides whether source data, decoded results, both or neither are written
        // to the disk cache.
        return (RequestBuilder<TranscodeType>) super.diskCacheStrategy(strategy);
    }

    @Override
    public RequestBuilder<TranscodeType> skipMemoryCache(boolean skip) {
        // Passing true keeps results out of the memory cache, so each load decodes again from disk
        // or source.
        return (RequestBuilder<TranscodeType>) super.skipMemoryCache(skip);
    }

    @Override
    public RequestBuilder<TranscodeType> placeholder(Drawable drawable) {
        return (RequestBuilder<TranscodeType>) super.placeholder(drawable);
    }

    /**
     * The Drawable and resource-id placeholders are alternatives; the one set last is shown while
     * loading.
     */
    @Override
    public RequestBuilder<TranscodeType> placeholder(int resourceId) {
        return (RequestBuilder<TranscodeType>) super.placeholder(resourceId);
    }

    @Override
    public RequestBuilder<TranscodeType> error(Drawable drawable) {
        return (RequestBuilder<TranscodeType>) super.error(drawable);
    }

    /**
     * Shown when the load fails; as with placeholder, the later of the two overloads wins.
     */
    @Override
    public RequestBuilder<TranscodeType> error(int resourceId) {
        return (RequestBuilder<TranscodeType>) super.error(resourceId);
    }

    @Override
    public RequestBuilder<TranscodeType> override(int width, int height) {
        // Sizes are in pixels and replace the size of the target view, so override(200, 100)
        // decodes for 200 by 100.
        return (RequestBuilder<TranscodeType>) super.override(width, height);
    }

    @Override
    public RequestBuilder<TranscodeType> transform(Transformation<Bitmap> transformation) {
        // Applies to bitmap results; the crop shortcuts below set preset transformations of the
        // same kind.
        return (RequestBuilder<TranscodeType>) super.transform(transformation);
    }

    @Override
    public RequestBuilder<TranscodeType> centerCrop() {
        return (RequestBuilder<TranscodeType>) super.centerCrop();
    }

    @Override
    public RequestBuilder<TranscodeType> fitCenter() {
        return (RequestBuilder<TranscodeType>) super.fitCenter();
    }

    @Override
    public RequestBuilder<TranscodeType> circleCrop() {
        return (RequestBuilder<TranscodeType>) super.circleCrop();
    }

    @Override
    public RequestBuilder<TranscodeType> dontAnimate() {
        return (RequestBuilder<TranscodeType>) super.dontAnimate();
    }

    @Override
    public RequestBuilder<TranscodeType> load(Object model) {
        // Every load overload only sets the model; nothing starts until into or submit is called.
        return (RequestBuilder<TranscodeType>) super.load(model);
    }

    @Override
    public RequestBuilder<TranscodeType> load(Bitmap bitmap) {
        return (RequestBuilder<TranscodeType>) super.load(bitmap);
    }

    @Override
    public RequestBuilder<TranscodeType> load(Drawable drawable) {
        return (RequestBuilder<TranscodeType>) super.load(drawable);
    }

    @Override
    public RequestBuilder<TranscodeType> load(String string) {
        return (RequestBuilder<TranscodeType>) super.load(string);
    }

    @Override
    public RequestBuilder<TranscodeType> load(Uri uri) {
        return (RequestBuilder<TranscodeType>) super.load(uri);
    }

    @Override
    public RequestBuilder<TranscodeType> load(File file) {
        return (RequestBuilder<TranscodeType>) super.load(file);
    }

    @Override
    public RequestBuilder<TranscodeType> load(Integer resourceId) {
        return (RequestBuilder<TranscodeType>) super.load(resourceId);
    }

    @Override
    public RequestBuilder<TranscodeType> load(URL url) {
        return (RequestBuilder<TranscodeType>) super.load(url);
    }

    @Override
    public RequestBuilder<TranscodeType> load(byte[] model) {
        return (RequestBuilder<TranscodeType>) super.load(model);
    }

    @Override
    public RequestBuilder<TranscodeType> clone() {
        // Without this override, clone would be typed as Glide's builder. The copy is still this
        // subclass, so the cast holds, and the copy can be changed without touching this builder.
        return (RequestBuilder<TranscodeType>) super.clone();
    }
}

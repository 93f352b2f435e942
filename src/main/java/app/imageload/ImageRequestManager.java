/*
 * Makes every Glide request started from this manager use the app's RequestBuilder, and keeps the
 * manager's default options in the app's options type. Glide's own asBitmap, asGif, asDrawable,
 * asFile and load methods build their builders through as(). Overriding as() alone is therefore
 * enough to change the class they return. The other overrides only narrow the declared return type
 * with a cast. Default options pass through setRequestOptions, which wraps any other options class
 * before storing it.
 */
package app.imageload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

/**
 * Glide's RequestManager that starts the app's RequestBuilder, and keeps its default options as
 * ImageRequestOptions. Glide builds one per context through the app's Glide module.
 */
public class ImageRequestManager extends RequestManager {

    public ImageRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode,
                               Context context) {
        // The super constructor installs the initial default options through setRequestOptions, so
        // the wrapping override below already applies to them.
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public <ResourceType> RequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        // glide and context are fields kept by the super class. Every typed request of this
        // manager starts here, so a builder of any other class would make the casts below fail
        // with ClassCastException.
        return new RequestBuilder<>(glide, this, resourceClass, context);
    }

    @Override
    public ImageRequestManager applyDefaultRequestOptions(RequestOptions options) {
        // Returns this same manager under the narrower type, so chained calls stay on the app's
        // manager.
        return (ImageRequestManager) super.applyDefaultRequestOptions(options);
    }

    @Override
    public ImageRequestManager setDefaultRequestOptions(RequestOptions options) {
        return (ImageRequestManager) super.setDefaultRequestOptions(options);
    }

    @Override
    public RequestBuilder<Bitmap> asBitmap() {
        // The cast holds because the super method builds its builder through as() above.
        return (RequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    public RequestBuilder<GifDrawable> asGif() {
        return (RequestBuilder<GifDrawable>) super.asGif();
    }

    @Override
    public RequestBuilder<Drawable> asDrawable() {
        return (RequestBuilder<Drawable>) super.asDrawable();
    }

    @Override
    public RequestBuilder<File> asFile() {
        return (RequestBuilder<File>) super.asFile();
    }

    @Override
    public RequestBuilder<Drawable> load(Bitmap bitmap) {
        return (RequestBuilder<Drawable>) super.load(bitmap);
    }

    @Override
    public RequestBuilder<Drawable> load(Drawable drawable) {
        return (RequestBuilder<Drawable>) super.load(drawable);
    }

    @Override
    public RequestBuilder<Drawable> load(String string) {
        return (RequestBuilder<Drawable>) super.load(string);
    }

    @Override
    public RequestBuilder<Drawable> load(Uri uri) {
        return (RequestBuilder<Drawable>) super.load(uri);
    }

    @Override
    public RequestBuilder<Drawable> load(File file) {
        return (RequestBuilder<Drawable>) super.load(file);
    }

    @Override
    public RequestBuilder<Drawable> load(Integer resourceId) {
        return (RequestBuilder<Drawable>) super.load(resourceId);
    }

    @Override
    public RequestBuilder<Drawable> load(URL url) {
        return (RequestBuilder<Drawable>) super.load(url);
    }

    @Override
    public RequestBuilder<Drawable> load(byte[] model) {
        return (RequestBuilder<Drawable>) super.load(model);
    }

    @Override
    public RequestBuilder<Drawable> load(Object model) {
        // An unknown model also goes through asDrawable, so the builder is the app's type with
        // Drawable as its result.
        return (RequestBuilder<Drawable>) super.load(model);
    }

    /**
     * Options that are not the app's typed options are copied into ImageRequestOptions first, so
     * the defaults keep the app's type whichever options a caller passes.
     */
    @Override
    protected void setRequestOptions(RequestOptions toSet) {
        if (toSet instanceof ImageRequestOptions) {
            super.setRequestOptions(toSet);
        } else {
            // For example, a plain RequestOptions with centerCrop becomes a new
            // ImageRequestOptions with that centerCrop applied; the passed object itself is not
            // stored.
            super.setRequestOptions(new ImageRequestOptions().apply(toSet));
        }
    }
}

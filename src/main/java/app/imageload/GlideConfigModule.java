/*
 * Puts Glide's disk cache in the icon folder at 100 MB, and gives the memory cache and the bitmap
 * pool each a sixth of the heap limit.
 */
package app.imageload;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;

import com.bumptech.glide.load.engine.cache.LruResourceCache;

import com.bumptech.glide.module.AppGlideModule;

import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;

public class GlideConfigModule extends AppGlideModule {


    int diskCacheSize = 1024 * 1024 * 100; //100M
    /**
     * With a 256 MB heap limit this is 268,435,456 / 6 = 44,739,242 bytes, used by both the memory
     * cache and the bitmap pool.
     */
    int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory()) / 6;

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDiskCache(new ExternalCacheDiskFactory(context, diskCacheSize));
        builder.setMemoryCache(new LruResourceCache(memoryCacheSize));
        builder.setBitmapPool(new LruBitmapPool(memoryCacheSize));
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Returning false makes Glide skip reading modules from the manifest.
        return false;
    }
}

package app.imageload;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;

import cache.SizedMemoryCache;

import config.BaseConfigModule;

import pool.SizedBitmapPool;

public class GlideConfigModule extends BaseConfigModule {


    /**
     * 1024 * 1024 * 100 = 104,857,600 bytes.
     */
    int diskCacheSize = 1024 * 1024 * 100; //100M
    /**
     * A sixth of the heap limit; a 256 MB heap gives about 42.7 MB. The memory cache and the
     * bitmap pool each get this size, so together they can take up to a third of the heap.
     */
    int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory()) / 6;

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.a(new ExternalCacheDiskFactory(context, diskCacheSize));
        builder.a(new SizedMemoryCache(memoryCacheSize));
        builder.a(new SizedBitmapPool(memoryCacheSize));
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}

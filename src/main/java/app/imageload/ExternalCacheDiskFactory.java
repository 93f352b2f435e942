/*
 * Gives Glide a size-limited disk LRU cache whose folder is AppStorage's icon directory, looked up
 * only when Glide asks for it.
 */
package app.imageload;

import android.content.Context;

import app.util.Logger;

import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;

import java.io.File;

/**
 * Disk cache factory that keeps its cache in the app's icon directory.
 */
public final class ExternalCacheDiskFactory extends DiskLruCacheFactory {

  public ExternalCacheDiskFactory(final Context context, int diskCacheSize) {
    super(new CacheDirectoryGetter() {
      @Override
      public File getCacheDirectory() {
          // Each lookup logs the path, and it creates the folder on the first call.
          File file = AppStorage.getIconDir(context);
          Logger.log("ExternalCacheDiskFactory"+file.toString());
          return file == null ? null : file;
      }
    }, diskCacheSize);
  }
}

package app.imageload;

import android.content.Context;

import app.util.Logger;

import cache.DiskCacheFactory;

import java.io.File;

/**
 * Disk cache factory that keeps its cache in the app's icon directory.
 */
public final class ExternalCacheDiskFactory extends DiskCacheFactory {

  public ExternalCacheDiskFactory(final Context context, int diskCacheSize) {
    super(new DirectoryGetter() {
      @Override
      public File getDirectory() {
          File file = AppStorage.getIconDir(context);
          Logger.log("ExternalCacheDiskFactory"+file.toString());
          return file == null ? null : file;
      }
    }, diskCacheSize);
  }
}

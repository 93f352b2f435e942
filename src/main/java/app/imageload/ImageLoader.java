/*
 * Gives the app one place to reach Glide: cache folder lookups, the Glide singleton, test setup
 * and teardown, and request managers for each kind of host. The with overloads return Glide's
 * request manager cast to ImageRequestManager, so the rest of the code can use the app's request
 * type.
 */
package app.imageload;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import java.io.File;

/**
 * Static entry points to Glide that return the app's request managers.
 */
public final class ImageLoader {

  private ImageLoader() {
  }

  @Nullable
  public static File getCacheDir(Context context) {
    return com.bumptech.glide.Glide.getPhotoCacheDir(context);
  }

  @Nullable
  public static File getCacheDir(Context context, String folderName) {
    return com.bumptech.glide.Glide.getPhotoCacheDir(context, folderName);
  }


  public static com.bumptech.glide.Glide getGlide(Context context) {
    return com.bumptech.glide.Glide.get(context);
  }

  /**
   * init installs the given Glide instance as the singleton and tearDown clears it, so tests can
   * swap in their own.
   */
  @SuppressLint("VisibleForTests")
  @VisibleForTesting
  public static void init(com.bumptech.glide.Glide glide) {
    com.bumptech.glide.Glide.init(glide);
  }

  @SuppressLint("VisibleForTests")
  @VisibleForTesting
  public static void tearDown() {
    com.bumptech.glide.Glide.tearDown();
  }

  /**
   * The cast works only if Glide's request manager factory builds ImageRequestManager objects;
   * otherwise each with overload throws ClassCastException.
   */
  public static ImageRequestManager with(Context context) {
    return (ImageRequestManager) com.bumptech.glide.Glide.with(context);
  }

  public static ImageRequestManager with(Activity activity) {
    return (ImageRequestManager) com.bumptech.glide.Glide.with(activity);
  }

  public static ImageRequestManager with(FragmentActivity activity) {
    return (ImageRequestManager) com.bumptech.glide.Glide.with(activity);
  }

  public static ImageRequestManager with(Fragment fragment) {
    return (ImageRequestManager) com.bumptech.glide.Glide.with(fragment);
  }

  public static ImageRequestManager with(android.support.v4.app.Fragment fragment) {
    return (ImageRequestManager) com.bumptech.glide.Glide.with(fragment);
  }

  public static ImageRequestManager with(View view) {
    return (ImageRequestManager) com.bumptech.glide.Glide.with(view);
  }
}

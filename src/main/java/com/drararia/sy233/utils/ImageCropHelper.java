/*
 * Prepares and launches image cropping with the uCrop library. Temp file or Uri targets are named
 * after the current millisecond inside AppStorage's temp directory. startCrop turns the source
 * type into a CropOptions preset, copies it into uCrop's builder and options, and starts the crop
 * screen from an activity or fragment.
 */
package com.drararia.sy233.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.ColorInt;
import android.support.v4.app.Fragment;

import com.yalantis.ucrop.UCrop;

import java.io.File;

import app.imageload.AppStorage;

public class ImageCropHelper {
    private static final String TAG_KEY = "viewTag";
    public static final int TYPE_CAMERA = 1;
    public static final int TYPE_ALBUM = 2;

    public static Uri createCropUri(Context context) {
        File dir = AppStorage.getTempDir(context);
        // Names differ only by System.currentTimeMillis, so two calls in the same millisecond
        // produce the same path.
        String fileName = String.format("imagecrop_%d.jpg", System.currentTimeMillis());
        Uri uri = Uri.fromFile(dir).buildUpon().appendPath(fileName).build();
        return uri;
    }

    public static File createCropFile(Context context) {
        File dir = AppStorage.getTempDir(context);
        String fileName = String.format("imagecrop_%d.jpg", System.currentTimeMillis());
        return new File(dir, fileName);
    }

    public static Uri createCompressUri(Context context) {
        File dir = AppStorage.getTempDir(context);
        String fileName = String.format("compressImage_%d.jpg", System.currentTimeMillis());
        Uri uri = Uri.fromFile(dir).buildUpon().appendPath(fileName).build();
        return uri;
    }

    private static CropOptions createCropOptions(int sourceType) {
        // Only TYPE_CAMERA changes the preset: a square ratio with free-style resizing, a frame
        // but no grid, a rectangular dim layer, and results capped at 400 by 400. TYPE_ALBUM and
        // any other value keep the CropOptions defaults.
        CropOptions option = new CropOptions();
        if (sourceType == TYPE_CAMERA) {
            option.freeStyleCrop = true;
            option.aspectRatioX = 1;
            option.aspectRatioY = 1;
            option.showFrame = true;
            option.showGrid = false;
            option.circleDimmed = false;
            option.maxHeight = 400;
            option.maxWidth = 400;
        }
        return option;
    }

    /**
     * A plain holder of crop settings that startCrop reads. The defaults give a fixed 1:1 ratio,
     * results up to 1080 wide and 1920 high, JPEG quality 100, a grid, a frame and a circular dim
     * layer.
     */
    public static class CropOptions {
        public int aspectRatioX = 1;
        public int aspectRatioY = 1;
        public int maxWidth = 1080;
        public int maxHeight = 1920;
        public boolean freeStyleCrop = false;
        public int compressQuality = 100;
        public boolean showFrame = true;
        public boolean showGrid = true;
        public boolean circleDimmed = true;
        public int resultSize;
        @ColorInt
        public int toolbarColor = Color.parseColor("#20c2cc");
        @ColorInt
        public int statusBarColor = Color.parseColor("#20c2cc");

        public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
            this.aspectRatioX = aspectRatioX;
            this.aspectRatioY = aspectRatioY;
        }

        public void setMaxResultSize(int maxWidth, int maxHeight) {
            this.maxHeight = maxHeight;
            this.maxWidth = maxWidth;
        }
    }

    /**
     * Activity-only variant: passing a null fragment makes the other overload start uCrop from the
     * activity.
     */
    public static void startCrop(Activity activity, Uri sourceUri, Uri dstUri, int type) {
        startCrop(activity, null, sourceUri, dstUri, type);
    }

    public static void startCrop(Activity activity, Fragment fragment, Uri sourceUri, Uri dstUri, int type) {
        UCrop uCrop = UCrop.of(sourceUri, dstUri);
        CropOptions options = createCropOptions(type);
        // The preset's ratio and maximum size go to the UCrop builder. The remaining settings go
        // through a separate UCrop.Options that is attached with withOptions.
        uCrop.withAspectRatio(options.aspectRatioX, options.aspectRatioY);
        uCrop.withMaxResultSize(options.maxWidth, options.maxHeight);
        UCrop.Options ucropOptions = new UCrop.Options();
        // Output is always JPEG at the preset's compression quality.
        ucropOptions.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        ucropOptions.setAllowedGestures(1, 0, 0);
        ucropOptions.setCompressionQuality(options.compressQuality);
        ucropOptions.setFreeStyleCropEnabled(options.freeStyleCrop);
        ucropOptions.setShowCropGrid(options.showGrid);
        ucropOptions.setShowCropFrame(options.showFrame);
        ucropOptions.setCircleDimmedLayer(options.circleDimmed);
        ucropOptions.setToolbarColor(options.toolbarColor);
        ucropOptions.setStatusBarColor(options.statusBarColor);
        uCrop.withOptions(ucropOptions);
        // The crop result returns to onActivityResult of the fragment when one is given, otherwise
        // to that of the activity.
        if (fragment == null) {
            uCrop.start(activity);
        } else {
            uCrop.start(activity, fragment);
        }
    }

}

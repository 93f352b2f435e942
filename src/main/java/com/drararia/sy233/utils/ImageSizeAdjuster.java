/*
 * Sizes an ImageView so its current drawable fits the full screen without distortion. It compares
 * the screen's and the image's width-to-height ratios and scales the image until one side matches
 * the screen.
 */
package com.drararia.sy233.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class ImageSizeAdjuster {
  public static void adjustImageViewSize(Context context, ImageView imageView) {
    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics displayMetrics = new DisplayMetrics();
    windowManager.getDefaultDisplay().getMetrics(displayMetrics);
    // 屏幕宽度（像素）
    int screenWidth = displayMetrics.widthPixels;
    // 屏幕高度（像素）
    int screenHeight = displayMetrics.heightPixels;
    // 图片宽（像素）
    Drawable drawable = imageView.getDrawable();
    // The view must already hold a drawable, and its intrinsic size is taken as the image's pixel
    // size.
    int imgWidth = drawable.getIntrinsicWidth();
    // 图片高（像素）
    int imgHeight = drawable.getIntrinsicHeight();

    // 屏幕宽高比
    float windowRatio = (float) screenWidth / screenHeight;
    // 图片宽高比
    float imgRatio = (float) imgWidth / imgHeight;
    // 最终图片宽高
    float dstWidth = screenWidth, dstHeight = screenHeight;

    // Example on a 1080 by 1920 screen (ratio 0.5625): a 500 by 2000 image (0.25) keeps height
    // 1920 and gets width 500 / (2000 / 1920) = 480. A 1000 by 1000 image (1.0) keeps width 1080
    // and gets height 1080. Equal ratios keep the screen size.
    if (windowRatio > imgRatio) {   //屏幕比例宽就高充满
      dstWidth = imgWidth / (imgHeight / dstHeight);
    } else if (windowRatio < imgRatio) {  //屏幕比例高就宽充满
      dstHeight = imgHeight / (imgWidth / dstWidth);
    }

    // The new RelativeLayout params replace any existing ones, dropping earlier margins or rules.
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(((int) dstWidth), (int) dstHeight);

    imageView.setLayoutParams(lp);
  }
}

/*
 * Helpers for image bytes and bitmaps: encoding a bitmap as PNG, fetching an HTTP resource as raw
 * bytes or as a decoded bitmap, reading a byte range from a file, and decoding a file scaled to a
 * target box. downloadBytes hands its response stream to readBytes. The other methods stand alone.
 * Most failures print a stack trace and return null instead of throwing. decodeScaledBitmap
 * catches only OutOfMemoryError.
 */
package com.drararia.sy233.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * <dl>
 * <dt>ImageUtils</dt>
 * <dd>Description:微信SDK相关工具类</dd>
 * </dl>
 * 
 */
public class ImageUtils {
    private static final String TAG = "SDK_WeiXin";

    /**
     * Upper bound on outHeight * outWidth / inSampleSize in decodeScaledBitmap; the sample size is
     * raised until the quotient is at or below it.
     */
    private static final int MAX_PIXELS = 2764800;

    public static byte[] toPngBytes(Bitmap bitmap, boolean isRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        // The bitmap is recycled only after compress has copied its pixels into the stream. With
        // isRecycle true, the caller must not draw the bitmap again.
        if (isRecycle) {
            bitmap.recycle();
        }

        byte bytesResult[] = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytesResult;
    }

    public static byte[] downloadBytes(String httpUrl) {
        InputStream bitmap = null;
        HttpURLConnection conn = null;
        try {
            URL connectUrl = new URL(httpUrl);
            conn = (HttpURLConnection) connectUrl.openConnection();
            // 下载图片。
            if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
                bitmap = conn.getInputStream();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // readBytes is called even when the connection failed. A null stream makes it return null
        // rather than throw.
        byte[] result = readBytes(bitmap);
        if (bitmap != null) {
            try {
                bitmap.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (conn != null) {
            conn.disconnect();
        }
        return result;
    }

    public static byte[] readBytes(InputStream is) {
        try {

            ByteArrayOutputStream output = new ByteArrayOutputStream();
            int content = 0;
            // Copies one byte per read() call until end of stream. A null stream throws here; the
            // catch turns that into a null result.
            while ((content = is.read()) != -1) {
                output.write(content);
            }

            byte[] bytes = output.toByteArray();
            output.close();

            return bytes;
        } catch (Exception e) {

            e.printStackTrace();
        }
        return null;
    }

    /**
     * 
     * <dl>
     * <dt>readFileRange</dt>
     * <dd>Description:读取指定区域的数据</dd>
     * </dl>
     * 
     * @param filePath 文件路径
     * @param startIndex 开始下标（包含）
     * @param endIndex 读取的长度，-1 表示整个文件的长度
     * @return 读取到的数据，失败时为 null
     */
    public static byte[] readFileRange(String filePath, int startIndex, int endIndex) {
        byte[] bytes = null;
        try {
            if (filePath == null) {
                return bytes;
            }

            File tempFile = new File(filePath);
            if (!tempFile.exists()) {
                return bytes;
            }

            // endIndex is used as a length, not an end position. For example, startIndex 10 and
            // endIndex 20 read bytes 10 through 29.
            int size = endIndex;
            if (endIndex == -1) {
                // With -1 the length is the whole file. This passes the check below only when
                // startIndex is 0, because any larger start makes start + length exceed the file
                // length.
                size = (int) tempFile.length();
            }

            if (startIndex < 0 || size <= 0) {
                return bytes;
            }

            // Rejects ranges that run past the end. For a 100-byte file, startIndex 90 with length
            // 20 gives 110 > 100, so the method returns null.
            if (startIndex + size > (int) tempFile.length()) {
                return bytes;
            }

            RandomAccessFile accessFile = new RandomAccessFile(filePath, "r");
            bytes = new byte[size];
            accessFile.seek(startIndex);
            accessFile.readFully(bytes);
            accessFile.close();
            return bytes;
        } catch (Exception e) {
            e.printStackTrace();
            bytes = null;
        }

        return bytes;
    }

    public static Bitmap decodeScaledBitmap(String path, int dstHeight, int dstWidth, boolean autoRecycle) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first decode reads only the image dimensions into outHeight and outWidth, so
            // the ratios below can be computed before any pixels are loaded.
            options.inJustDecodeBounds = true;

            Bitmap tempBmp = BitmapFactory.decodeFile(path, options);
            if (tempBmp != null) {
                tempBmp.recycle();
                tempBmp = null;
            }

            // Both ratios compare source to target. For a 2000x1000 (w x h) image and a 500x500
            // target, hRatio is 2 and wRatio is 4.
            double hRatio = (options.outHeight * 1.0) / dstHeight;
            double wRatio = (options.outWidth * 1.0) / dstWidth;
            // With autoRecycle the smaller ratio is used (2 in the example), so the image still
            // covers the target for cropping. Otherwise the larger ratio is used (4), so it fits
            // inside the target.
            options.inSampleSize = (int) (autoRecycle ? (hRatio > wRatio ? wRatio : hRatio)
                    : (hRatio < wRatio ? wRatio : hRatio));
            if (options.inSampleSize <= 1) {
                options.inSampleSize = 1;
            }
            // Caps decoded size. A 4000x3000 image is 12,000,000 pixels; dividing by 4 still
            // exceeds MAX_PIXELS, so the loop stops at 5.
            while ((options.outHeight * options.outWidth / options.inSampleSize) > MAX_PIXELS) {
                options.inSampleSize++;
            }

            int desiredHeight;
            int desiredWidth;
            // Computes the scaled size while keeping the aspect ratio. In the 2000x1000 example,
            // the autoRecycle path gives 1000x500 and the other path gives 500x250.
            if (autoRecycle) {
                if (hRatio > wRatio) {
                    desiredWidth = dstWidth;
                    desiredHeight = (int) ((dstWidth * 1.0 * options.outHeight) / options.outWidth);
                } else {
                    desiredHeight = dstHeight;
                    desiredWidth = (int) ((dstHeight * 1.0 * options.outWidth) / options.outHeight);
                }
            } else {
                if (hRatio < wRatio) {
                    desiredWidth = dstWidth;
                    desiredHeight = (int) ((dstWidth * 1.0 * options.outHeight) / options.outWidth);
                } else {
                    desiredHeight = dstHeight;
                    desiredWidth = (int) ((dstHeight * 1.0 * options.outWidth) / options.outHeight);
                }
            }

            // The second decode loads pixels at the chosen inSampleSize; createScaledBitmap then
            // brings the result to the exact desired size.
            options.inJustDecodeBounds = false;
            tempBmp = BitmapFactory.decodeFile(path, options);

            if (tempBmp == null) {
                return bitmap;
            }

            bitmap = Bitmap.createScaledBitmap(tempBmp, desiredWidth, desiredHeight, true);
            if (bitmap != null) {
                // 尺寸不变时返回的是同一个对象，不能回收
                if (bitmap != tempBmp)
                    tempBmp.recycle();
            } else {
                bitmap = tempBmp;
            }

            if (autoRecycle) {
                // Centre crop. In the example, xOffset is (1000 - 500) >> 1 = 250 and yOffset is
                // 0, leaving exactly dstWidth x dstHeight.
                int xOffset = (bitmap.getWidth() - dstWidth) >> 1;
                int yOffset = (bitmap.getHeight() - dstHeight) >> 1;

                tempBmp = Bitmap.createBitmap(bitmap, xOffset, yOffset, dstWidth, dstHeight);
                if (tempBmp != null) {
                    // createBitmap can hand back the same object, and that object must not be
                    // recycled.
                    if (tempBmp != bitmap) {
                        bitmap.recycle();
                    }
                } else {
                    tempBmp = bitmap;
                }

                bitmap = tempBmp;
            }
        } catch (OutOfMemoryError error) {
            bitmap = null;
        }
        return bitmap;
    }

    public static Bitmap downloadBitmap(String httpUrl) {
        InputStream bitmap = null;
        Bitmap bitmapResult = null;
        try {
            URL connectUrl = new URL(httpUrl);
            // Any exception while opening or decoding yields null. The finally block closes the
            // stream on both the success and failure paths.
            bitmap = connectUrl.openStream();
            bitmapResult = BitmapFactory.decodeStream(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bitmap != null) {
                try {
                    bitmap.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bitmapResult;
    }
}

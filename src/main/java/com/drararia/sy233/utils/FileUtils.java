/*
 * File helpers for recursive size summing and deletion over a directory tree, human-readable size
 * and speed strings built by repeated division by 1024, and a channel-based file copy. Errors in
 * the tree walkers are printed and swallowed, so callers get a partial result rather than an
 * exception. copyFile is the one method that passes IOException on.
 */
package com.drararia.sy233.utils;

import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.channels.FileChannel;

public class FileUtils {
  /**
   * 获取文件大小
   * @param f 文件 或者文件夹
   * @return 文件大小
   */
  public static long getFileSize(File f) {
    long size = 0;
    try {
      // Only the entries listed under f are summed, recursing into subdirectories. When listFiles
      // returns null, the exception is caught and the total gathered so far is returned.
      File[] flist = f.listFiles();
      for (int i = 0; i < flist.length; i++) {
        if (flist[i].isDirectory()) {
          size = size + getFileSize(flist[i]);
        } else {
          size = size + flist[i].length();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return size;
  }

  /**
   * 删除文件或文件夹
   * @param f             文件 或者文件夹
   * @param deleteSelfDir 是否删除文件路xxx/xxx/file 的 file
   */
  public static void deleteFiles(File f, boolean deleteSelfDir) {
    try {
      if (f.isDirectory()) {
        File[] files = f.listFiles();
        for (int i = 0; i < files.length; i++) {
          // Children are always removed with deleteSelfDir true, so every nested file and emptied
          // subdirectory goes before f itself is considered.
          deleteFiles(files[i], true);
        }
      }

      if (deleteSelfDir) {
        if (!f.isDirectory()) {
          f.delete();
        } else {
          // The directory is listed again because a child that failed to delete keeps it
          // non-empty, and File.delete does not remove a non-empty directory.
          File[] files = f.listFiles();
          if (files.length == 0) {   //空目录删除，非空文件夹不处理
            f.delete();
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  public static String formatSize(double size) {
    String suffix = "";
    // Zero gives an empty string, unlike formatSpeed, which returns "0.0 B/s".
    if (size == 0) {
      return "";
    }

    // Each step divides by 1024. Once the value drops below 1, it multiplies back once to get the
    // count in that unit, rounded half-up to one decimal. Example: 1536 is 1.5 after the first
    // division and about 0.0015 after the second, so it is shown as "1.5 K".
    size /= 1024;
    if (size < 1) {
      suffix = " B";
      size = size * 1024;
      // Going through Double.toString gives BigDecimal the short decimal form rather than the
      // exact binary expansion of the double.
      BigDecimal bd = new BigDecimal(Double.toString(size));
      bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
      return bd.toPlainString() + suffix;
    }

    size /= 1024;
    if (size < 1) {
      suffix = " K";
      size = size * 1024;
      BigDecimal bd = new BigDecimal(Double.toString(size));
      bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
      return bd.toPlainString() + suffix;
    }

    size /= 1024;
    if (size < 1) {
      suffix = " M";
      size = size * 1024;
      BigDecimal bd = new BigDecimal(Double.toString(size));
      bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
      return bd.toPlainString() + suffix;
    }
    size /= 1024;
    if (size < 1) {
      suffix = " G";
      size = size * 1024;
      BigDecimal bd = new BigDecimal(Double.toString(size));
      bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
      return bd.toPlainString() + suffix;
    } else {
      suffix = " T";
      // After four divisions the value is already in tera units, so no multiply-back is needed.
      // Anything of 1024 T or more is still shown in T.
      BigDecimal bd = new BigDecimal(size);
      bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
      return bd.toPlainString() + suffix;
    }
  }

  public static String formatSpeed(double size) {
    String suffix = "";
    // Uses the same unit ladder as formatSize with "/s" suffixes and no special case for zero.
    size /= 1024;
    if (size < 1) {
      suffix = " B/s";
      size = size * 1024;
      BigDecimal bd = new BigDecimal(Double.toString(size));
      bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
      return bd.toPlainString() + suffix;
    }

    size /= 1024;
    if (size < 1) {
      suffix = " K/s";
      size = size * 1024;
      BigDecimal bd = new BigDecimal(Double.toString(size));
      bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
      return bd.toPlainString() + suffix;
    }

    size /= 1024;
    if (size < 1) {
      suffix = " M/s";
      size = size * 1024;
      BigDecimal bd = new BigDecimal(Double.toString(size));
      bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
      return bd.toPlainString() + suffix;
    }
    size /= 1024;
    if (size < 1) {
      suffix = " G/s";
      size = size * 1024;
      BigDecimal bd = new BigDecimal(Double.toString(size));
      bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
      return bd.toPlainString() + suffix;
    } else {
      suffix = " T/s";
      BigDecimal bd = new BigDecimal(size);
      bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
      return bd.toPlainString() + suffix;
    }
  }


  public static void copyFile(@NonNull File src, @NonNull File dest) throws IOException {
    FileChannel input = null;
    FileChannel output = null;
    try {
      input = new FileInputStream(src).getChannel();
      output = new FileOutputStream(dest).getChannel();
      // FileOutputStream creates dest or truncates it first. transferFrom copies input.size()
      // bytes from position 0, and the finally block closes the channels that were opened whether
      // or not the copy throws.
      output.transferFrom(input, 0, input.size());
    } finally {
      if (input != null) input.close();
      if (output != null) output.close();
    }
  }
}

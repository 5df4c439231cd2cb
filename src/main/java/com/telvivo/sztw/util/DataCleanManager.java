/*
 * Measures and clears cache folders. getFolderSize walks a directory tree adding up file lengths,
 * and getFormatSize turns that byte count into text. cleanApplicationData empties the app's
 * internal and external cache directories plus any extra paths by calling deleteFolderFile, which
 * recurses depth-first so that children are removed before their parent.
 */
package com.telvivo.sztw.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 缓存的统计与清理
 */
public class DataCleanManager {

    private DataCleanManager() {
    }

    /**
     * 文件夹（含子文件夹）中所有文件的字节数；不存在时为 0
     */
    public static long getFolderSize(File file) throws Exception {
        long size = 0;
        if (file == null || !file.exists()) {
            return 0;
        }
        // A plain file ends the recursion with its own length, while a directory sums its
        // children.
        if (file.isFile()) {
            return file.length();
        }
        File[] files = file.listFiles();
        // listFiles gives null for a directory that cannot be read, so such a directory counts as
        // 0.
        if (files != null) {
            for (File child : files) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * 字节数的可读形式：0KB、12.5KB、3.2MB、1.05GB、2TB
     */
    public static String getFormatSize(double size) {
        if (size <= 0) {
            return "0KB";
        }
        // Each step divides by 1024 and stops at the first unit below 1024: 1,572,864 bytes gives
        // 1536 KB, then 1.5 MB, shown as "1.5MB".
        double kiloByte = size / 1024;
        if (kiloByte < 1024) {
            return format(kiloByte) + "KB";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1024) {
            return format(megaByte) + "MB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1024) {
            return format(gigaByte) + "GB";
        }
        return format(gigaByte / 1024) + "TB";
    }

    private static String format(double value) {
        // Rounds half up to two decimals and strips trailing zeros, so 3.00 prints as "3".
        // toPlainString keeps a value such as 10 from printing as "1E+1".
        return new BigDecimal(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /**
     * 清除应用的缓存：内部缓存目录、外部缓存目录和给出的各个目录中的内容（目录本身保留）。
     * 登录信息等 SharedPreferences、数据库和文件不动。
     */
    public static void cleanApplicationData(Context context, String... filePaths) {
        File internalCache = context.getCacheDir();
        if (internalCache != null) {
            deleteFolderFile(internalCache.getAbsolutePath(), false);
        }
        File externalCache = context.getExternalCacheDir();
        if (externalCache != null) {
            deleteFolderFile(externalCache.getAbsolutePath(), false);
        }
        if (filePaths != null) {
            for (String filePath : filePaths) {
                deleteFolderFile(filePath, false);
            }
        }
    }

    /**
     * 删除文件或文件夹中的内容
     *
     * @param deleteThisPath 为 true 时连同 filePath 本身一起删除
     */
    public static void deleteFolderFile(String filePath, boolean deleteThisPath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    // Children are deleted together with themselves. The top path is kept unless
                    // deleteThisPath is true, which is how cleanApplicationData empties a cache
                    // folder without removing it.
                    deleteFolderFile(child.getAbsolutePath(), true);
                }
            }
        }
        if (deleteThisPath) {
            file.delete();
        }
    }
}

/*
 * Walks the app's files and cache directories recursively. The clear methods delete everything
 * inside a directory but keep the directory itself. formatTotalSize adds up file lengths and
 * scales the sum by 1024 per unit, up to GB, with one decimal.
 */
package com.xk.span.zutuan.util;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * Clears the app's files/cache directories and formats their total size ("0.0B", "12.3KB", "1.2MB").
 */
public class CacheUtil {

    public static void clearFiles(Context context) {
        deleteContents(context.getFilesDir());
    }

    public static void clearCache(Context context) {
        deleteContents(context.getCacheDir());
    }

    public static String formatTotalSize(File filesDir, File cacheDir) throws Exception {
        long total = sizeOf(filesDir) + sizeOf(cacheDir);
        return formatSize(total);
    }

    private static void deleteContents(File dir) {
        if (dir == null) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Directories are emptied first because File.delete fails on a non-empty directory;
            // failed deletes are ignored.
            if (child.isDirectory()) {
                deleteContents(child);
            }
            child.delete();
        }
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /**
     * 1023 bytes gives "1023.0B"; 1536 gives 1.5 and "1.5KB"; 1258291 gives 1228.8 KB, then 1.2
     * and "1.2MB".
     */
    private static String formatSize(long bytes) {
        if (bytes < 1024) {
            return oneDecimal(bytes) + "B";
        }
        double kb = bytes / 1024.0;
        if (kb < 1024) {
            return oneDecimal(kb) + "KB";
        }
        double mb = kb / 1024.0;
        if (mb < 1024) {
            return oneDecimal(mb) + "MB";
        }
        return oneDecimal(mb / 1024.0) + "GB";
    }

    private static String oneDecimal(double value) {
        // Locale.US keeps the decimal separator a period whatever the device locale.
        return String.format(Locale.US, "%.1f", value);
    }
}

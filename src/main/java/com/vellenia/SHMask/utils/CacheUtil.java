/*
 * Empties the app's internal and external cache directories by deleting their contents
 * depth-first, and the directories themselves remain.
 */
package com.vellenia.SHMask.utils;

import android.content.Context;

import java.io.File;

public class CacheUtil {
    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        deleteDir(context.getExternalCacheDir());
    }

    private static void deleteDir(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        for (File file : dir.listFiles()) {
            // Subdirectories are emptied first because File.delete removes only an empty
            // directory.
            if (file.isDirectory()) {
                deleteDir(file);
            }
            file.delete();
        }
    }
}

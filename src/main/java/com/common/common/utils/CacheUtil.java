/*
 * Measures the bytes under the app's internal and external cache directories and tells whether a
 * given file lies inside either of them. Both public methods read the directories from the context
 * each time they are called; nothing is cached.
 */
package com.common.common.utils;

import android.content.Context;

import java.io.File;

/**
 * Size and contents of the app's cache directories.
 */
public class CacheUtil {
    /**
     * Results of getFileState. A missing file gives -1, a file outside the cache gives 0 and a
     * file inside it gives 1.
     */
    public static final int FILE_MISSING = -1;
    public static final int FILE_OUTSIDE_CACHE = 0;
    public static final int FILE_IN_CACHE = 1;
    private static volatile CacheUtil instance;

    public static CacheUtil getInstance() {
        if (instance == null) {
            synchronized (CacheUtil.class) {
                if (instance == null) {
                    instance = new CacheUtil();
                }
            }
        }
        return instance;
    }

    /** Bytes held in the internal and external cache directories. */
    public long getCacheSize(Context context) {
        // getExternalCacheDir can be null, for example when external storage is absent; sizeOf
        // counts that as 0.
        return sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir());
    }

    /** FILE_MISSING, or whether the file lies in one of the app's cache directories. */
    public int getFileState(Context context, File file) {
        if (file == null || !file.exists()) {
            return FILE_MISSING;
        }
        String path = file.getAbsolutePath();
        for (File dir : new File[]{context.getCacheDir(), context.getExternalCacheDir()}) {
            // The separator is appended so that a sibling such as ".../cache2/a" is not taken to
            // be inside ".../cache". The directory itself also gives FILE_OUTSIDE_CACHE.
            if (dir != null && path.startsWith(dir.getAbsolutePath() + File.separator)) {
                return FILE_IN_CACHE;
            }
        }
        return FILE_OUTSIDE_CACHE;
    }

    /**
     * Walks the tree recursively and adds up file lengths. A path that is missing or null adds 0.
     */
    private long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles answers null for an unreadable directory; such a directory adds 0.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }
}

/*
 * Builds a plain file-scheme Uri from the file's path through Uri.fromFile.
 */
package com.common.common.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * File helpers.
 */
public class AppFileUtil {

    public static Uri getFileUri(Context context, File file) {
        return Uri.fromFile(file);
    }
}

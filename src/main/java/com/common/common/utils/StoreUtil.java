package com.common.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the app store.
 */
public class StoreUtil {
    private static final String TAG = "COM-StoreUtil";

    /**
     * Opens this app's detail page in the store. NEW_TASK lets a non-Activity context start it.
     */
    public static void openOwnStorePage(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.warn(TAG, "no store app to open: " + e.getMessage());
        }
    }
}

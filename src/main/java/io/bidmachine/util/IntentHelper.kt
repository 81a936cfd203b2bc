/*
 * Builds intents that open a URL and picks the Play Store activity from resolved activities so a
 * caller can target it.
 */
package io.bidmachine.util

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri

import kotlin.jvm.JvmStatic

object IntentHelper {

    // Picks the Google Play Store activity among the resolved activities, if there is one.
    @JvmStatic
    fun findPlayStoreComponent(resolveInfoList: List<ResolveInfo>): ComponentName? {

        // The first matching entry wins; an empty list or one with no Play Store entry yields
        // null.
        return resolveInfoList.firstOrNull { resolveInfo ->
            resolveInfo.activityInfo.packageName == "com.android.vending"
        }?.let { resolveInfo ->
            ComponentName(resolveInfo.activityInfo.packageName,
                    resolveInfo.activityInfo.name)
        }
    }
    /**
     * Uri.parse does not validate the string, and no component is set, so the system chooses the
     * handler.
     */
    @JvmStatic
    fun createViewIntent(url: String): Intent {
        return Intent(Intent.ACTION_VIEW, Uri.parse(url))
    }
}

package io.bidmachine.iab.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

/**
 * Capabilities of the device that MRAID features depend on.
 */
public final class DeviceFeatures {

    @NonNull
    private final Context context;

    public DeviceFeatures(@NonNull Context context) {
        this.context = context;
    }

    /**
     * True when the device has telephony hardware, so sms and tel links can be handled.
     */
    public boolean isTelephonyAvailable() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }
}

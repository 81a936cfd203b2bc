/*
 * Records which MRAID native features an ad may use. The values are fixed at construction from a
 * list of declared feature names. For sms and tel, the device must also report telephony. Names
 * are matched exactly by List.contains, and a null list disables every feature.
 */
package io.bidmachine.iab.mraid;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.bidmachine.iab.utils.DeviceFeatures;

import java.util.Arrays;
import java.util.List;

public final class MraidSupportedFeatures {
    private final boolean smsEnabled;
    private final boolean telEnabled;
    private final boolean inlineVideoEnabled;
    private final boolean calendarEnabled;
    private final boolean storePictureEnabled;

    public MraidSupportedFeatures(@NonNull Context context, @Nullable String[] supports) {
        // Wraps the array as a list and delegates, keeping null as null so all features end up
        // disabled.
        this(context, supports != null ? Arrays.asList(supports) : null);
    }

    private boolean containsFeature(String feature, List<String> supports) {
        return supports != null && supports.contains(feature);
    }

    public MraidSupportedFeatures(@NonNull Context context, @Nullable List<String> supports) {
        // The telephony check is made once here, so later device changes are not reflected in the
        // stored flags.
        DeviceFeatures deviceFeatures = new DeviceFeatures(context);
        // For example, supports ["sms", "tel"] on a device without telephony gives false for both.
        smsEnabled = containsFeature("sms", supports) && deviceFeatures.isTelephonyAvailable();
        telEnabled = containsFeature("tel", supports) && deviceFeatures.isTelephonyAvailable();
        // The inlineVideo, calendar and storePicture flags depend only on the declared list.
        inlineVideoEnabled = containsFeature("inlineVideo", supports);
        calendarEnabled = containsFeature("calendar", supports);
        storePictureEnabled = containsFeature("storePicture", supports);
    }

    public boolean getTelEnabled() {
        return telEnabled;
    }

    public boolean getInlineVideoEnabled() {
        return inlineVideoEnabled;
    }

    public boolean getSmsEnabled() {
        return smsEnabled;
    }

    public boolean getCalendarEnabled() {
        return calendarEnabled;
    }

    public boolean getStorePictureEnabled() {
        return storePictureEnabled;
    }

}

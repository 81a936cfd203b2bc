/*
 * Gates MRAID URLs by their scheme prefix against the features held in MraidSupportedFeatures.
 */
package io.bidmachine.iab.mraid;

import androidx.annotation.NonNull;

public final class MraidFeatureChecker {

    @NonNull
    private final MraidSupportedFeatures features;

    MraidFeatureChecker(@NonNull MraidSupportedFeatures supportedFeatures) {
        features = supportedFeatures;
    }

    boolean isFeatureSupported(String url) {
        if (url != null) {
            if (url.startsWith("sms")) {
                return features.getSmsEnabled();
            } else if (url.startsWith("tel")) {
                return features.getTelEnabled();
            } else if (url.startsWith("calendar")) {
                return features.getCalendarEnabled();
            } else if (url.startsWith("storePicture")) {
                return features.getStorePictureEnabled();
            }
        }
        return true;
    }

}

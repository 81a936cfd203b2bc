/*
 * Reports which MRAID features the device can offer. The fixed candidate list and the caller's
 * context go into a MraidSupportedFeatures check, and each feature whose getter returns true is
 * copied into the result.
 */
package io.bidmachine.iab.mraid;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public final class MraidFeatures {

    private static final String[] supportedFeatures = new String[]{
            "sms",
            "tel",
            "inlineVideo",
            "calendar",
            "storePicture"
    };

    @NonNull
    public static String[] getSupportedFeatures(@NonNull Context context) {
        MraidSupportedFeatures mraidSupportedFeatures = new MraidSupportedFeatures(context, supportedFeatures);
        ArrayList<String> featureList = buildFeatureList(mraidSupportedFeatures);
        // toArray with a zero-length array returns a String array sized to the list; if no feature
        // is enabled the result is an empty array, not null.
        return featureList.toArray(new String[0]);
    }

    /**
     * Output order is set by these checks (tel, sms, inlineVideo, calendar, storePicture), not by
     * the candidate array's order.
     */
    private static ArrayList<String> buildFeatureList(MraidSupportedFeatures mraidSupportedFeatures) {
        ArrayList<String> list = new ArrayList<>();
        if (mraidSupportedFeatures.getTelEnabled()) {
            list.add("tel");
        }
        if (mraidSupportedFeatures.getSmsEnabled()) {
            list.add("sms");
        }
        if (mraidSupportedFeatures.getInlineVideoEnabled()) {
            list.add("inlineVideo");
        }
        if (mraidSupportedFeatures.getCalendarEnabled()) {
            list.add("calendar");
        }
        if (mraidSupportedFeatures.getStorePictureEnabled()) {
            list.add("storePicture");
        }
        return list;
    }
}

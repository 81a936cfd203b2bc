/*
 * Reads query parameters from a native-feature MRAID URI. The "url" parameter is decoded and
 * parsed again as a Uri; "eventJson" is decoded and passed to a NativeFeatureEventParser.
 */
package io.bidmachine.iab.mraid;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class MraidNativeFeatureUrlParser {

    private final NativeFeatureEventParser parser = new NativeFeatureEventParser();

    @Nullable
    public Uri parseUrl(@NonNull Uri uri) {
        // Any exception, for example from a missing or malformed parameter, is logged under this
        // class's tag and becomes a null result instead of propagating.
        try {
            String urlParam = uri.getQueryParameter("url");
            String decodedUrl = Uri.decode(urlParam);
            return Uri.parse(decodedUrl);
        } catch (Exception e) {
            MraidLog.logError("MraidNativeFeatureUrlParser", e);
            return null;
        }
    }

    @Nullable
    public NativeFeatureEvent parseNativeFeature(@NonNull Uri uri) {
        try {
            String eventJsonParam = uri.getQueryParameter("eventJson");
            String decodedJson = Uri.decode(eventJsonParam);
            return parser.parse(decodedJson);
        } catch (Exception e) {
            MraidLog.logError("MraidNativeFeatureUrlParser", e);
            return null;
        }
    }
}

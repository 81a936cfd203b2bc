package app.onlineconfig;

import android.text.TextUtils;
import android.util.Base64;

import com.common.common.utils.Logger;

import java.nio.charset.StandardCharsets;

/**
 * Logging of the online config, and the encodings of its data: the stored config is kept as
 * Base64 of its UTF-8 text, and the server answers with Base64 of the UTF-8 reply.
 */
class OcLog {
    private static final String TAG = "COM-OnlineConfig";
    private static final String REPORT_TAG = "COM-OnlineConfigReport";

    static void log(String msg) {
        Logger.log(TAG, msg);
    }

    static void reportLog(String msg) {
        Logger.log(REPORT_TAG, msg);
    }

    static String encode(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    static String decode(String stored) {
        String text = decrypt(stored);
        return text == null ? "" : text;
    }

    /** The text of a server reply, null when there is none or it is not Base64. */
    static String decrypt(String response) {
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        try {
            return new String(Base64.decode(response.trim(), Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            log("reply is not Base64: " + e.getMessage());
            return null;
        }
    }
}

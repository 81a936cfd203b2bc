package app.onlineconfig;

import android.content.Context;
import android.os.Build;

import com.common.common.UserApp;
import com.common.common.utils.ChannelUtil;
import com.common.common.utils.VersionRecorder;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Builds the data of a config request: what the server picks the config by (package, version,
 * channel, app type, system, language) and the hash of the config the app has, so the server can
 * answer that it is still current. The app's part is read once and again after reset().
 */
class ParamsBuilder {
    private Map<String, Object> appParams;

    Map<String, Object> build(Context context, String requestHash) {
        if (appParams == null) {
            Map<String, Object> params = new HashMap<>();
            params.put("pkg", context.getPackageName());
            params.put("ver", VersionRecorder.getInstance().getAppVersion(context));
            params.put("chl", ChannelUtil.getInstance().getChannel());
            params.put("appType", UserApp.getAppType());
            params.put("os", Build.VERSION.SDK_INT);
            appParams = params;
        }
        Map<String, Object> params = new HashMap<>(appParams);
        params.put("lang", Locale.getDefault().toLanguageTag());
        params.put("hash", requestHash == null ? "" : requestHash);
        return params;
    }

    void reset() {
        appParams = null;
    }
}

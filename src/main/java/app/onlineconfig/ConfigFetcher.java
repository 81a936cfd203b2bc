package app.onlineconfig;

import android.content.Context;
import android.os.SystemClock;

import com.android.volley.VolleyError;
import com.common.common.HostConstants;
import com.common.common.utils.StringEncryptor;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Reads the server's reply to a config request and caches what it gives. The reply is a JSON
 * object: "code" ("0000" when the request was served), "token" (the config version), "time"
 * (server time), "ab" (A/B keys and the data reported on their first read) and the parameters,
 * either as "config" or as a "url" to fetch them from. With neither, the config the app has is
 * still current. A reply that cannot be read gives no success, so the request is tried again.
 */
class ConfigFetcher {
    private final OnlineConfigRequester requester;
    private final OnlineConfigStore store;
    private final OnlineConfigReporter reporter;

    ConfigFetcher(OnlineConfigRequester requester, OnlineConfigStore store, OnlineConfigReporter reporter) {
        this.requester = requester;
        this.store = store;
        this.reporter = reporter;
    }

    ConfigResult parse(Context context, String content) throws InterruptedException {
        ConfigResult result = new ConfigResult();
        JsonObject root;
        try {
            root = JsonParser.parseString(content).getAsJsonObject();
        } catch (RuntimeException e) {
            OcLog.log("config reply cannot be read: " + content);
            return result;
        }
        if (!"0000".equals(getString(root, "code"))) {
            OcLog.log("config request not served, code = " + getString(root, "code"));
            return result;
        }
        JsonObject abConfig = getObject(root, "ab");
        JsonObject config = getObject(root, "config");
        String url = getString(root, "url");
        if (config == null && url != null) {
            config = fetchFromUrl(url);
            if (config == null) {
                return result;
            }
        }
        store.saveServerTime(root.get("time"));
        store.saveToken(root.get("token"));
        if (config == null) {
            store.mergeCachedConfig(context, abConfig);
        } else {
            String hash = StringEncryptor.sign(config.toString());
            result.changed = !hash.equals(store.getRequestHash());
            store.cacheRequestResult(context, config, abConfig);
            store.saveRequestHash(hash);
        }
        result.success = true;
        return result;
    }

    private JsonObject fetchFromUrl(String url) throws InterruptedException {
        long start = SystemClock.elapsedRealtime();
        try {
            JsonObject config = JsonParser.parseString(requester.fetchUrl(url)).getAsJsonObject();
            reporter.reportOssEvent(true, url, HostConstants.CDN.getBizName(), 0, (int) (SystemClock.elapsedRealtime() - start));
            return config;
        } catch (InterruptedException e) {
            throw e;
        } catch (Exception e) {
            int errorCode = e.getCause() instanceof VolleyError ? ((VolleyError) e.getCause()).statusCode : -1;
            OcLog.log("config at " + url + " not fetched: " + e);
            reporter.reportOssEvent(false, url, HostConstants.CDN.getBizName(), errorCode, (int) (SystemClock.elapsedRealtime() - start));
            return null;
        }
    }

    private static String getString(JsonObject root, String key) {
        JsonElement element = root.get(key);
        return element == null || !element.isJsonPrimitive() ? null : element.getAsString();
    }

    private static JsonObject getObject(JsonObject root, String key) {
        JsonElement element = root.get(key);
        return element == null || !element.isJsonObject() ? null : element.getAsJsonObject();
    }
}

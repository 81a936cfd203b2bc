/*
 * Holds the online parameter configuration and its A/B overrides, in memory and in shared
 * preferences under the onlineSp2 tag. Server results enter through cacheRequestResult or
 * mergeCachedConfig, which stamp the app version, persist the JSON and then rebuild the in-memory
 * maps with parseParams, which also feeds AdBidListener and EventFilter. Readers such as
 * getCachedParams and getCachedParam load the stored JSON lazily while the params map is still
 * null. It also keeps a token, a request hash, and a server-time snapshot paired with
 * elapsedRealtime from which the current server time is estimated.
 */
package app.onlineconfig;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.common.common.UserAppHelper;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.common.utils.VersionRecorder;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import codec.StringDecoder;
import app.statistic.EventFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class OnlineConfigStore {

    /**
     * Preference key names decoded once at class load; values under these keys are written
     * directly, without the OcLog encoding used by writeStored.
     */
    private static final String SERVER_TIME_KEY = StringDecoder.decode(new byte[]{}, new byte[]{});
    private static final String TOKEN_KEY = StringDecoder.decode(new byte[]{}, new byte[]{});
    private static final String ELAPSED_TIME_KEY = StringDecoder.decode(new byte[]{}, new byte[]{});
    /**
     * Null until the first parse; afterwards parseParams keeps this same map and clears and
     * refills it.
     */
    private ConcurrentHashMap<String, String> params;
    /**
     * A/B values plus in-memory <key>_RETRY_COUNT entries; null until parseAbParams starts on
     * non-empty content, and replaced by a new map on each such parse, so maps returned earlier by
     * getAbMap stop updating.
     */
    private ConcurrentHashMap<String, String> abParams;
    /**
     * A/B keys in the order parsed, never including retry-count entries; getAbKeys returns this
     * live list.
     */
    private List<String> abKeys = new ArrayList(4);
    /**
     * Boxed so null means not yet read from preferences; saveServerTime sets this and
     * localElapsedTime together as a pair.
     */
    private Long serverTime;
    private Long localElapsedTime;
    private String token;
    private String requestHash;
    /**
     * Volatile so the value set by markFetched is visible to reads on other threads.
     */
    private volatile boolean onlineFetched = false;


    /**
     * Lazily loads the saved elapsedRealtime snapshot, 0 when none was saved.
     */
    private long getLocalElapsedTime() {
        if (this.localElapsedTime == null) {
            this.localElapsedTime = SharedPreferencesUtil.getInstance().getLong(UserAppHelper.getApplication(), ELAPSED_TIME_KEY, 0L);
        }
        return this.localElapsedTime;
    }

    /**
     * An empty or "{}" config leaves current params untouched and only refreshes A/B values;
     * otherwise params are cleared and refilled, e.g. {"a":1,"b":{"c":2}} gives a → "1" via
     * getAsString and b → "{"c":2}" as JSON text. A parse failure, such as a top-level array
     * failing the cast, empties params. AdBidListener is called on both paths.
     */
    private void parseParams(String json, String abJson) {
        if (this.params == null) {
            this.params = new ConcurrentHashMap<>();
        }
        if (TextUtils.isEmpty(json) || "{}".equals(json)) {
            parseAbParams(abJson);
            AdBidListener.onParamsUpdated(this.params);
            return;
        }
        try {
            JsonParser parser = new JsonParser();
            JsonObject object = (JsonObject) parser.parse(json);
            this.params.clear();
            for (String key : object.keySet()) {
                JsonElement element = object.get(key);
                String value = (element == null || !element.isJsonPrimitive()) ? element == null ? "" : element.toString() : element.getAsString();
                if (value != null && key != null) {
                    this.params.put(key, value);
                }
            }
            // Runs only when the config parsed; Gson returns null here when the key is absent.
            EventFilter.getInstance().update(object.get("nds_event_filter"));
        } catch (Exception e) {
            if (this.params != null) {
                this.params.clear();
            }
        }
        parseAbParams(abJson);
        AdBidListener.onParamsUpdated(this.params);
    }

    /**
     * Config JSON is stored through OcLog.encode and read back through OcLog.decode, so these two
     * methods must be used as a pair for the onlineJson2 and onlineJsonAb keys.
     */
    private static String readStored(String name) {
        return OcLog.decode(SharedPreferencesUtil.getInstance().getStringWithTag("onlineSp2", name, ""));
    }

    private void writeStored(String key, String value) {
        String encoded = OcLog.encode(value);
        SharedPreferencesUtil.getInstance().setStringWithTag("onlineSp2", key, encoded);
    }

    /**
     * Content that is not a JSON object, or a value getAsString cannot convert such as a nested
     * object, throws and is caught; that path and empty content both clear the A/B map and key
     * list, so no partial result is kept.
     */
    private void parseAbParams(String content) {
        try {
            if (!TextUtils.isEmpty(content)) {
                JsonElement element = new JsonParser().parse(content);
                JsonObject object = element.getAsJsonObject();
                if (object != null) {
                    this.abParams = new ConcurrentHashMap<>(4);
                    this.abKeys.clear();
                    for (String key : object.keySet()) {
                        this.abKeys.add(key);
                        this.abParams.put(key, object.get(key).getAsString());
                    }
                    OcLog.log(this.abParams.toString());
                    return;
                }
            }
        } catch (Exception e) {
            OcLog.log("\u89e3\u6790AB\u914d\u7f6e\u51fa\u73b0\u5f02\u5e38");
        }
        if (this.abParams != null) {
            this.abParams.clear();
        }
        if (this.abKeys != null) {
            this.abKeys.clear();
        }
    }

    /**
     * Caches the stored string even when empty, so preferences are read once; an empty token is
     * returned as null.
     */
    public String getCachedToken() {
        if (this.token == null) {
            this.token = SharedPreferencesUtil.getInstance().getString(UserAppHelper.getApplication(), TOKEN_KEY, "");
        }
        return TextUtils.isEmpty(this.token) ? null : this.token;
    }

    public List<String> getAbKeys() {
        return this.abKeys;
    }

    /**
     * A null element is ignored; otherwise the value is kept in memory and persisted.
     */
    public void saveToken(JsonElement token) {
        String value;
        if (token != null && (value = token.getAsString()) != null) {
            this.token = value;
            SharedPreferencesUtil.getInstance().setString(UserAppHelper.getApplication(), TOKEN_KEY, value);
        }
    }

    /**
     * A null config stores an empty string, which parseAbParams later treats as having no A/B
     * values.
     */
    public void saveAbConfig(JsonObject abConfig) {
        if (abConfig != null) {
            OcLog.log(abConfig + "");
            writeStored("onlineJsonAb", abConfig.toString());
        } else {
            writeStored("onlineJsonAb", "");
        }
    }

    public boolean isOnlineFetched() {
        return this.onlineFetched;
    }

    /**
     * Afterwards getEstimatedServerTime returns 0 until saveServerTime records a new pair.
     */
    public void clearTimestamps() {
        this.serverTime = 0L;
        this.localElapsedTime = 0L;
        SharedPreferencesUtil.getInstance().setLong(UserAppHelper.getApplication(), SERVER_TIME_KEY, 0L);
        SharedPreferencesUtil.getInstance().setLong(UserAppHelper.getApplication(), ELAPSED_TIME_KEY, 0L);
    }

    public long getServerTime() {
        if (this.serverTime == null) {
            this.serverTime = SharedPreferencesUtil.getInstance().getLong(UserAppHelper.getApplication(), SERVER_TIME_KEY, 0L);
        }
        return this.serverTime;
    }

    /**
     * Returns a copy, so callers cannot change the stored params; while params is null both stored
     * JSON strings are loaded and parsed first.
     */
    public HashMap<String, String> getCachedParams() {
        if (this.params == null) {
            parseParams(readStored("onlineJson2"), readStored("onlineJsonAb"));
        }
        return new HashMap<>(this.params);
    }

    public void markFetched() {
        this.onlineFetched = true;
        OcLog.log("\u901a\u77e5\u5728\u7ebf\u53c2\u6570\u5df2\u7ecf\u62ff\u5230, \u7ed3\u679c:true");
    }

    /**
     * Kept in memory for getRequestHash and written as plain text under REQUEST_HASH_KEY for
     * loadCachedRequestHash.
     */
    public void saveRequestHash(String md5Token) {
        this.requestHash = md5Token;
        SharedPreferencesUtil.getInstance().setStringWithTag("onlineSp2", "REQUEST_HASH_KEY", md5Token);
    }

    /**
     * Null until saveRequestHash runs or loadCachedRequestHash finds a non-empty stored value.
     */
    public String getRequestHash() {
        return this.requestHash;
    }

    /**
     * Requires the A/B map built by parseAbParams; drops the key and its retry counter, and with
     * persist rewrites the stored A/B JSON from what remains.
     */
    public void removeAbKey(String key, boolean persist) {
        this.abParams.remove(key);
        this.abKeys.remove(key);
        this.abParams.remove(key + "_RETRY_COUNT");
        if (persist) {
            Gson gson = new Gson();
            // Only the A/B keys are stored: retry counters live for this session alone.
            ConcurrentHashMap<String, String> map = new ConcurrentHashMap<>(this.abParams);
            map.keySet().retainAll(this.abKeys);
            writeStored("onlineJsonAb", gson.toJsonTree(map).getAsJsonObject().toString());
        }
    }

    /**
     * Server time and local elapsedRealtime are captured together so getEstimatedServerTime can
     * add the time elapsed since this call; a non-numeric element makes getAsLong throw.
     */
    public void saveServerTime(JsonElement timeElement) {
        if (timeElement != null) {
            this.serverTime = timeElement.getAsLong();
            this.localElapsedTime = SystemClock.elapsedRealtime();
            SharedPreferencesUtil.getInstance().setLong(UserAppHelper.getApplication(), SERVER_TIME_KEY, this.serverTime);
            SharedPreferencesUtil.getInstance().setLong(UserAppHelper.getApplication(), ELAPSED_TIME_KEY, this.localElapsedTime);
        }
    }

    /**
     * Adds _cur_req_ver to the passed object itself, then persists A/B and config before parsing;
     * a null abConfig clears both the stored and the in-memory A/B values.
     */
    public void cacheRequestResult(Context context, JsonObject configJson, JsonObject abConfig) {
        configJson.addProperty("_cur_req_ver", VersionRecorder.getInstance().getAppVersion(context));
        String json = configJson.toString();
        saveAbConfig(abConfig);
        writeStored("onlineJson2", json);
        parseParams(json, abConfig == null ? "" : abConfig.toString());
        OcLog.log("\u8bf7\u6c42\u7f13\u5b58\u4e0d\u751f\u6548\uff0c\u4fdd\u5b58\u4e0b\u53d1\u7684\u53c2\u6570\u914d\u7f6e");
    }

    /**
     * An empty stored hash leaves any in-memory value unchanged.
     */
    public void loadCachedRequestHash() {
        String hashValue = SharedPreferencesUtil.getInstance().getStringWithTag("onlineSp2", "REQUEST_HASH_KEY", "");
        if (!TextUtils.isEmpty(hashValue)) {
            this.requestHash = hashValue;
            OcLog.log("getCachedRequestHash hashValue:" + hashValue);
        }
    }

    /**
     * Reuses the stored config rather than a new one, updating only _cur_req_ver; if the stored
     * text is not a JSON object the cast throws, the exception is logged and nothing is saved,
     * including abConfig.
     */
    public void mergeCachedConfig(Context context, JsonObject abConfig) {
        String cachedConfigJson = readStored("onlineJson2");
        try {
            JsonObject root = (JsonObject) new JsonParser().parse(cachedConfigJson);
            root.addProperty("_cur_req_ver", VersionRecorder.getInstance().getAppVersion(context));
            String newJson = root.toString();
            saveAbConfig(abConfig);
            writeStored("onlineJson2", newJson);
            parseParams(newJson, abConfig == null ? "" : abConfig.toString());
            OcLog.log("\u8bf7\u6c42\u7f13\u5b58\u751f\u6548\u4e2d\uff0c\u7f13\u5b58\u53c2\u6570\u914d\u7f6e = " + newJson);
        } catch (Exception e) {
            OcLog.log("\u8bf7\u6c42\u7f13\u5b58\u751f\u6548\u4e2d\uff0c\u672c\u5730\u914d\u7f6e\u5408\u5e76\u7248\u672c\u53f7\u5931\u8d25, exception:" + e.getMessage());
        }
    }

    /**
     * Returns an empty string for a missing key or any failure; the lazy load runs while params is
     * null.
     */
    public String getCachedParam(String key) {
        String value = "";
        try {
            if (this.params == null) {
                parseParams(readStored("onlineJson2"), readStored("onlineJsonAb"));
            }
            if (this.params.containsKey(key)) {
                value = this.params.get(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Kept only in memory and requires the A/B map to exist; removeAbKey leaves these entries out
     * of what it persists.
     */
    public void saveRetryCount(String key, String count) {
        String newKey = key + "_RETRY_COUNT";
        this.abParams.put(newKey, count);
    }

    public Map<String, String> getAbMap() {
        return this.abParams;
    }

    // Estimates the current server time from the saved server time and the time elapsed since it was saved.
    public long getEstimatedServerTime() {
        long serverTime = getServerTime();
        if (serverTime == 0) {
            return 0L;
        }
        long realtime = SystemClock.elapsedRealtime();
        long local = getLocalElapsedTime();
        // elapsedRealtime restarts at device boot, so a saved value above the current one means
        // the pair came from an earlier boot and is discarded.
        if (local == 0 || local > realtime) {
            clearTimestamps();
            return 0L;
        }
        // E.g. server time 1,000,000 saved at elapsed 5,000 and read at elapsed 8,000 gives
        // 1,003,000.
        return serverTime + (realtime - local);
    }

    /**
     * An absent counter gives 0; a non-numeric one makes Integer.parseInt throw
     * NumberFormatException.
     */
    public int getRetryCount(String key) {
        String countText = this.abParams.get(key + "_RETRY_COUNT");
        if (countText != null) {
            return Integer.parseInt(countText);
        }
        return 0;
    }


}

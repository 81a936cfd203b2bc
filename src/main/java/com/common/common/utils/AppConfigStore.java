package com.common.common.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import json.JsonHelper;

/**
 * The app's config, a JSON object kept as text: set by the app or by an intent extra, saved
 * when the app exits and loaded again at start-up.
 */
public class AppConfigStore {
    private static final String TAG = "COM-AppConfigStore";
    private static final String CONFIG_KEY = "app_config";
    private static volatile AppConfigStore instance;
    private String configString = "";

    public static AppConfigStore getInstance() {
        if (instance == null) {
            synchronized (AppConfigStore.class) {
                if (instance == null) {
                    instance = new AppConfigStore();
                }
            }
        }
        return instance;
    }

    public synchronized String getConfigString() {
        return configString;
    }

    public synchronized void setConfigString(String cfg) {
        configString = cfg != null ? cfg : "";
    }

    /** Takes the config an intent carries in its "app_config" extra. */
    public void handleIntent(Intent intent) {
        if (intent != null && intent.hasExtra(CONFIG_KEY)) {
            setConfigString(intent.getStringExtra(CONFIG_KEY));
        }
    }

    /** The object under key in the config, as a map; empty when there is none. */
    public Map<String, Object> getConfigMap(String key) {
        String cfg = getConfigString();
        if (TextUtils.isEmpty(cfg)) {
            return new HashMap<>();
        }
        try {
            JsonObject root = JsonParser.parseString(cfg).getAsJsonObject();
            JsonElement element = root.get(key);
            if (element == null || !element.isJsonObject()) {
                return new HashMap<>();
            }
            return JsonHelper.GSON.fromJson(element, new TypeToken<HashMap<String, Object>>() { }.getType());
        } catch (RuntimeException e) {
            Logger.logError(TAG, "bad config: " + e.getMessage());
            return new HashMap<>();
        }
    }

    public void load(Context context) {
        setConfigString(SharedPreferencesUtil.getInstance().getString(context, CONFIG_KEY, ""));
    }

    public void save(Context context) {
        SharedPreferencesUtil.getInstance().setString(context, CONFIG_KEY, getConfigString());
    }
}

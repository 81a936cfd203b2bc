/*
 * Stores and reads identifier strings and configuration values. Union ids go through
 * SharedPreferencesUtil under preference keys produced by codec.StringDecoder. The Umeng app key,
 * the AppsFlyer id and the company name are read once and cached in static fields. The union-id
 * setters and getters catch exceptions and log them under one tag, and the getters return an empty
 * string instead of throwing.
 */
package com.common.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.common.common.ConfigManager;

public class UnionIdUtil {

    /**
     * The preference key names are produced by the decoder when the class is initialized.
     */
    private static final String unionIdKey = codec.StringDecoder.decode(new byte[]{}, new byte[]{});

    private static final String unionIdBackupKey = codec.StringDecoder.decode(new byte[]{}, new byte[]{});

    private static final String keyC = codec.StringDecoder.decode(new byte[]{}, new byte[]{});

    private static final String keyD = codec.StringDecoder.decode(new byte[]{}, new byte[]{});

    private static final String keyE = codec.StringDecoder.decode(new byte[]{}, new byte[]{});

    private static final String keyF = codec.StringDecoder.decode(new byte[]{}, new byte[]{});

    private static final String keyG = codec.StringDecoder.decode(new byte[]{}, new byte[]{});

    private static UnionIdUtil instance;

    private static String cachedAppsFlyerId;

    private static String cachedCompanyName;

    private static String cachedUmengAppKey;

    private UnionIdUtil() {

    }

    /**
     * Lazily creates the instance with a plain null check; the cached values live in static
     * fields, not in the instance.
     */
    public static UnionIdUtil getInstance() {
        if (instance == null) {
            instance = new UnionIdUtil();
        }
        return instance;
    }

    /**
     * Umeng appkey
     */
    public String getUmengAppKey() {
        // An empty cached value counts as unset, so a missing UMENG_APPKEY is read from
        // ConfigManager again on every call.
        if (TextUtils.isEmpty(cachedUmengAppKey)) {
            cachedUmengAppKey = ConfigManager.getString("UMENG_APPKEY", "");
        }
        return cachedUmengAppKey;
    }

    public static String getAppKey(Context context) {
        return UnionIdUtil.getInstance().getUmengAppKey();
    }

    /**
     * The backup id is stored under a different key from setUnionId, so the two values are
     * independent.
     */
    public static void setUnionIdBackup(Context context, String unionIdBackup) {
        try {
            SharedPreferencesUtil.getInstance().setString(context, unionIdBackupKey, unionIdBackup);
        } catch (Exception ex) {
            Logger.logError("COM-UnionIdUtils", ex.getMessage());
        }
    }

    public static void setUnionId(Context context, String unionId) {
        try {
            SharedPreferencesUtil.getInstance().setString(context, unionIdKey, unionId);
        } catch (Exception ex) {
            Logger.logError("COM-UnionIdUtils", ex.getMessage());
        }
    }

    public static String getAppsFlyerId(Context context) {
        // Reads the APPSFLY_ID preference without the exception handling the union-id accessors
        // have. An empty stored value is read again on each call.
        if (TextUtils.isEmpty(cachedAppsFlyerId)) {
            cachedAppsFlyerId = SharedPreferencesUtil.getInstance().getString(context, "APPSFLY_ID", "");
        }
        return cachedAppsFlyerId;
    }

    public static String getUnionId(Context context) {
        try {
            // Returns an empty string both when nothing is stored and, through the catch, when
            // reading fails.
            return SharedPreferencesUtil.getInstance().getString(context, unionIdKey, "");
        } catch (Exception ex) {
            Logger.logError("COM-UnionIdUtils", ex.getMessage());
            return "";
        }
    }

    public static String getUnionIdBackup(Context context) {
        try {
            return SharedPreferencesUtil.getInstance().getString(context, unionIdBackupKey, "");
        } catch (Exception ex) {
            Logger.logError("COM-UnionIdUtils", ex.getMessage());
            return "";
        }
    }

    public static String getCompanyName() {
        if (TextUtils.isEmpty(cachedCompanyName)) {
            String key = ConfigManager.getString("COMPANY_NAME", "");
            // Encrypts the COMPANY_NAME config value with StringEncryptor, passing a decoded
            // string as the first argument, and caches the result. An empty result is recomputed
            // on the next call.
            cachedCompanyName = StringEncryptor.encrypt(codec.StringDecoder.decode(new byte[]{}, new byte[]{}),key);
        }
        return cachedCompanyName;
    }

}

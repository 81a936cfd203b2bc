package com.android.volley;

/**
 * What every request queue of the app shares: the intercepter that sees each request and the
 * gateway credentials that requests using framework encryption are signed with.
 */
public class VolleySingleton {
    private static volatile RequestIntercepter intercepter;
    private static volatile String appId = "";
    private static volatile String appKey = "";

    public static void registerIntercepter(RequestIntercepter requestIntercepter) {
        intercepter = requestIntercepter;
    }

    /**
     * The gateway's app id and key sign requests; requests here carry no body, so the public key
     * (for encrypting a body) is not kept.
     */
    public static void initEncryptionData(String id, String key, String publicKey) {
        appId = id == null ? "" : id;
        appKey = key == null ? "" : key;
    }

    static RequestIntercepter getIntercepter() {
        return intercepter;
    }

    static String getAppId() {
        return appId;
    }

    static String getAppKey() {
        return appKey;
    }
}

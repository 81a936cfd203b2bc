/*
 * Holds what a Volley request needs apart from reading its answer: the method, URL, tag, cache
 * flag, retry policy and error listener. getHeaders signs requests that opt in with HMAC-SHA256
 * headers built from VolleySingleton's app id and key. Subclasses parse the answer bytes and
 * deliver the result.
 */
package com.android.volley;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * One HTTP request of a RequestQueue: its method and URL, how long to wait for it, and where its
 * answer goes. Subclasses turn the body of the answer into T.
 */
public abstract class Request<T> {

    public interface Method {
        int GET = 0;
        int POST = 1;
    }

    private final int method;
    private final String url;
    private final Response.ErrorListener errorListener;
    /**
     * A random UUID is made for each request object, so every request carries its own id.
     */
    private final String requestUUID = UUID.randomUUID().toString();
    private Object tag;
    private boolean shouldCache = true;
    /**
     * By default the first try waits 2500 ms, one retry is allowed, and the multiplier is 1, so
     * the retry waits 2500 + 2500 × 1 = 5000 ms.
     */
    private DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(2500, 1, 1f);

    public Request(int method, String url, Response.ErrorListener errorListener) {
        this.method = method;
        this.url = url;
        this.errorListener = errorListener;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public String getRequestUUID() {
        return requestUUID;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
    }

    public boolean shouldCache() {
        return shouldCache;
    }

    public void setRetryPolicy(DefaultRetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
    }

    public DefaultRetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    /** The business the request belongs to, as the intercepter knows it. */
    public String getBizName() {
        // Empty unless a subclass overrides it.
        return "";
    }

    /** Whether the request is signed with the gateway credentials of VolleySingleton. */
    protected boolean useFrameworkEncryption() {
        return false;
    }

    Map<String, String> getHeaders() throws Exception {
        Map<String, String> headers = new HashMap<>();
        String appId = VolleySingleton.getAppId();
        // Signing needs both the subclass opting in and a non-empty app id; otherwise the header
        // map is returned empty.
        if (useFrameworkEncryption() && !appId.isEmpty()) {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(VolleySingleton.getAppKey().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            // The signed text is the method name, a newline and the full URL; any method other
            // than POST is signed as GET, and neither the body nor other headers are covered.
            String signed = (method == Method.POST ? "POST" : "GET") + "\n" + url;
            headers.put("X-HMAC-ACCESS-KEY", appId);
            headers.put("X-HMAC-ALGORITHM", "hmac-sha256");
            // The raw 32-byte MAC is encoded as Base64 without line breaks, which gives 44
            // characters.
            headers.put("X-HMAC-SIGNATURE", Base64.encodeToString(mac.doFinal(signed.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP));
        }
        return headers;
    }

    protected abstract T parseNetworkResponse(byte[] data, String charset) throws Exception;

    protected abstract void deliverResponse(T response);

    public void deliverError(VolleyError error) {
        // A request made with a null listener drops its errors without a call.
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }
}

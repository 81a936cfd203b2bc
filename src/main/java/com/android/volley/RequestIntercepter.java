package com.android.volley;

/**
 * Sees every request a queue sends: it may stop one before it goes out and is told how each one
 * ended. protocolType is the path of the request's URL, requestId its UUID.
 */
public interface RequestIntercepter {

    void networkOnStart(String fullUrl, String protocolType, String requestId);

    boolean isNetworkReachable();

    boolean isRequestOnIntercept(String protocol, String id);

    void networkOnSuccess(String fullUrl, String protocolType, int responseCode, String requestId);

    void networkOnTimeoutFail(String fullUrl, String protocolType, String failMessage, int responseCode, String requestId);

    void networkOnFail(String fullUrl, String protocolType, String failMessage, int responseCode, String requestId);

    void networkOnCodeFail(String fullUrl, String protocolType, String failMessage, String responseContent, int responseCode, String requestId);
}

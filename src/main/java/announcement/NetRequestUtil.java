/*
 * Sends announcement requests as Volley POSTs. The body is the Gson JSON of a request bean,
 * encrypted with StringEncryptor and placed in the ENCODE_DATA form field, optionally beside one
 * extra plain field. createSuccessListener decrypts the response text with CryptoUtil and parses
 * it into the caller's type. Codes "200", "0" and "0000" mean success; any other code is passed on
 * with the bean's message; empty or unparsable text becomes SERVER_ERR. Transport failures become
 * NET_ERR. Requests go through the application-wide Volley queue as EncryptedRequest, which makes
 * a single attempt.
 */
package announcement;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.StringRequest;
import com.common.common.HostConstants;
import com.common.common.UserAppHelper;
import com.common.common.announcement.net.ErrorCode;
import com.common.common.announcement.net.NetResultBean;
import com.common.common.utils.CryptoUtil;
import com.common.common.utils.Logger;
import com.common.common.utils.StringEncryptor;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import codec.StringDecoder;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class NetRequestUtil {
    private static final String key = StringDecoder.decode(new byte[]{}, new byte[]{});

    private static String concat(String a, String b) {
        return a + b;
    }

    /**
     * post请求
     *
     * @param apiPath  地址
     * @param callback 回调，用于返回请求的数据
     */
    public static <T extends NetResultBean> void postRequest(Object requestBean, String baseUrl, String apiPath, Type type, String extraValue, String extraName, ResultCallback<T> callback) {
        // Builds and enqueues in one step; the result arrives later through the callback, never as
        // a return value.
        addToQueue(buildRequest(requestBean, baseUrl, apiPath, Request.Method.POST, type, extraValue, extraName, callback));
    }

    /**
     * encodeParams is called with test set to false, so the encrypted content is the plain JSON.
     * The joined URL is both the request target and the label each listener logs.
     */
    private static <T extends NetResultBean> EncryptedRequest buildRequest(Object requestBean, String baseUrl, String apiPath, int method, Type type,
                                                                           String extraValue, String extraName, ResultCallback<T> callback) {
        return new EncryptedRequest(method,
                concat(baseUrl, apiPath), encodeParams(false, requestBean, extraValue, extraName),
                createSuccessListener(type, callback, concat(baseUrl, apiPath)), createErrorListener(callback, concat(baseUrl, apiPath)));
    }

    private static void addToQueue(EncryptedRequest stringRequest) {
        getRequestQueue().add(stringRequest);
    }

    private static RequestQueue getRequestQueue() {
        return VolleySingleton.getInstance(
                UserAppHelper.getApplication()).getRequestQueue();
    }

    //构建加密参数
    private static HashMap<String, String> buildParams(String content, String extraValue, String extraName) {
        HashMap<String, String> params = new HashMap<>();
        // The extra field is added only when both its name and value are non-empty. A name equal
        // to ENCODE_DATA would be overwritten by the encrypted body on the next line.
        if (!TextUtils.isEmpty(extraValue) && !TextUtils.isEmpty(extraName)) {
            params.put(extraName, extraValue);
        }
        params.put("ENCODE_DATA", StringEncryptor.encrypt(content));
        log("" + params.toString());
        return params;
    }

    //根据参数对构建对应的json字符串
    private static HashMap<String, String> encodeParams(boolean test, Object requestBean, String extraValue, String extraName) {
        Gson gson = new Gson();
        String str = gson.toJson(requestBean);
        log("getParams---str:" + str);
        //测试开关，测试模式下，将加密的内容打包成key=value&key1=value1的样式
        if (test) {
            if (str.contains("&")) {
                throw new IllegalArgumentException("请求测试不能包含&字符");
            }
            StringBuffer sb = new StringBuffer();
            Type type = new TypeToken<Map<String, String>>() {
            }.getType();
            Map<String, String> map = gson.fromJson(str, type);
            for (Object k : map.keySet()) {
                sb.append(k).append("=").append(map.get(k)).append("&");
            }
            str = sb.toString();
            // Removes the trailing "&" the loop leaves behind; an empty map yields an empty
            // string.
            if (!str.isEmpty() && str.endsWith("&")) {
                str = str.substring(0, str.length() - 1);
            }
        }
        log("" + str);
        return buildParams(str, extraValue, extraName);
    }

    private static <T extends NetResultBean> Response.Listener<String> createSuccessListener(final Type type, final ResultCallback<T> callback, final String url) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                log(" 出参response:" + response);
                // The whole response body is decrypted before parsing, with the key and IV fixed
                // in this call.
                String str = CryptoUtil.decrypt(response, StringDecoder.decode(new byte[]{}, new byte[]{}), "0000000000000000");
                log("" + url);
                log("" + str);
                if (callback != null) {
                    if (!TextUtils.isEmpty(str)) {
                        Gson gson = new Gson();
                        NetResultBean netResultBean;
                        try {
                            // A JsonSyntaxException leaves the bean null, which is reported as
                            // SERVER_ERR just like an empty body.
                            netResultBean = gson.fromJson(str, type);
                        } catch (JsonSyntaxException e) {
                            netResultBean = null;
                        }
                        if (netResultBean != null && ("200".equals(netResultBean.getCode()) || "0".equals(netResultBean.getCode()) || "0000".equals(netResultBean.getCode()))) {
                            // The unchecked cast holds only if the Type passed to postRequest
                            // describes T.
                            callback.onSuccess((T) netResultBean);
                        } else if (netResultBean != null) {
                            callback.onFailed(netResultBean.getCode(), netResultBean.getMsg());
                        } else {
                            callback.onFailed(ErrorCode.SERVER_ERR.code, ErrorCode.SERVER_ERR.msg);
                        }
                    } else {
                        callback.onFailed(ErrorCode.SERVER_ERR.code, ErrorCode.SERVER_ERR.msg);
                    }
                }
            }
        };
    }

    private static <T extends NetResultBean> Response.ErrorListener createErrorListener(final ResultCallback<T> callback, final String url) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The callback is told first; the error itself is logged with the URL only when it
                // is non-null.
                if (callback != null) {
                    callback.onFailed(ErrorCode.NET_ERR.code, ErrorCode.NET_ERR.msg);
                }
                if (error != null) {
                    log("" + url);
                    log("" + error.toString());
                }
            }
        };
    }

    /**
     * All logging goes through Logger under the COM-AnnouncementProvider tag, with a "NetUtil-"
     * prefix.
     */
    static void log(String string) {
        logInfo(string);
    }

    /**
     * A StringRequest that supplies the form parameters prepared by encodeParams as its POST body.
     */
    public static class EncryptedRequest extends StringRequest {

        private HashMap<String, String> params;

        public EncryptedRequest(int method, String url, HashMap<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
            this.params = params;
            // A 10-second timeout, zero retries and a backoff multiplier of 1, so one timeout goes
            // straight to the error listener.
            setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            // When no params were given, it falls back to StringRequest's own parameters.
            if (params != null) {
                return params;
            }
            return super.getParams();
        }

        @Override
        protected boolean useFrameworkEncryption() {
            return true;
        }

        @Override
        public String getBizName() {
            return HostConstants.ANNOUNCEMENT.getBizName();
        }
    }

    private static String TAG = "NetUtil";

    private static void logInfo(String msg) {
        Logger.log("COM-AnnouncementProvider", TAG + "-" + msg);
    }


}

/*
 * Talks to the remote config server through one Volley queue, fetching config, reporting events
 * and reading plain CDN content. initScheduler wraps fetchConfig in a ConfigTaskScheduler, whose
 * thread blocks on requestConfig and hands the decrypted body to ConfigFetcher. Scheduler outcomes
 * are passed on to the reporter and the store. Event reports go out asynchronously from
 * reportIfPending, and failed ones are resent after 10 seconds on the main thread until the
 * per-key retry count in the cache reaches 3. Request payloads are encoded and signed into the
 * query string, and responses are decrypted through OcLog.
 */
package app.onlineconfig;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RequestQueueConfig;
import com.android.volley.Response;
import com.android.volley.ThreadPriorityEnum;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.common.common.HostConstants;
import com.common.common.utils.Logger;
import com.common.common.utils.StringEncryptor;
import com.google.gson.Gson;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import codec.StringDecoder;
import logging.AdLogger;

import org.json.JSONException;
import org.json.JSONObject;

class OnlineConfigRequester {
    private final Context context;

    // 在线参数的存储相关类
    private final OnlineConfigStore cache;

    // 同步结果的监听器
    private final OnlineConfigReporter reporter;

    // 在线参数请求参数构造类
    private ParamsBuilder paramsBuilder;

    // 在线参数返回结果的解析类
    private final ConfigFetcher fetcher;

    /**
     * 网络请求队列
     */
    private final RequestQueue requestQueue;

    // 定时请求参数的调度器
    private ConfigTaskScheduler scheduler;

    /**
     * Decoded once when the class loads; buildFullUrl appends it to the base URL for event
     * reports.
     */
    private final static String reportPath = StringDecoder.decode(
            new byte[]{},
            new byte[]{}
    );

    /**
     * Decoded once when the class loads; requestConfig puts the encoded query after it before
     * buildFullUrl adds the base.
     */
    private final static String configPath = StringDecoder.decode(
            new byte[]{},
            new byte[]{}
    );

    public OnlineConfigRequester(Context context, OnlineConfigStore store, OnlineConfigReporter reporter) {
        this.context = context;
        this.cache = store;
        this.reporter = reporter;

        paramsBuilder = new ParamsBuilder();
        // 初始化参数
        this.fetcher = new ConfigFetcher(this,store,reporter);

        RequestQueueConfig config = new RequestQueueConfig();
        // The queue has a pool size of 1, and config fetches, event reports and CDN reads all
        // share it.
        config.setThreadPoolSize(1);
        requestQueue = Volley.newRequestQueue(context, config);
        requestQueue.setThreadPriority(ThreadPriorityEnum.SLIGHT_HIGH);
    }

    /**
     * 重新上报事件
     */
    private void resendReport(final String key, final String data) {
        reportEvent(key, data);
    }

    private String buildFullUrl(String path) {
        // The system property "remotecfg.url" points the requests at another config server.
        String base = System.getProperty("remotecfg.url", "https://remote-config.example:8608");
        // No separator is inserted, so path is appended exactly as given, query string included.
        String curBaseUrl =  base + path;
        OcLog.log("getFullUrl " + " curBaseUrl:" + curBaseUrl);
        return curBaseUrl;
    }

    private ConfigResult fetchConfig() throws Exception {
        // Blocks the scheduler thread for up to 10 seconds, and its timeout and execution errors
        // reach the scheduler as retriable failures.
        String content = requestConfig(requestQueue);
        // 解析在线参数的返回
        return fetcher.parse(context, content);
    }

    private void reportEvent(final String key, final String data) {
        // A null payload sends nothing and schedules no retry.
        if (data == null)
            return;

        // 加密
        String fullUrl = buildFullUrl(reportPath);
        String encodeData = StringEncryptor.encode(data);
        String sign = null;
        try {
            sign = StringEncryptor.sign(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String requestUrl = fullUrl +
                String.format(Locale.ENGLISH, "?ENCODE_DATA=%s&sign=%s", encodeData, sign);

        OcLog.log("【callback】上报事件名称 = " + key + "" + data +
                "" + requestUrl);
        StringRequest request = new StringRequest(Request.Method.POST, requestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A body that does not decrypt to non-null text ends here, with neither a retry
                // nor a removeAbKey call.
                String decodeReponse = OcLog.decrypt(response);
                OcLog.log("【callback】json解密成功：" + decodeReponse);
                if (decodeReponse == null) {
                    return;
                }
                try {
                    JSONObject jsonObj = new JSONObject(decodeReponse);
                    String backStatusCode = jsonObj.getString("code");
                    // Only code "0000" counts as delivered and removes the key with true; any
                    // other code or unparsable JSON goes through scheduleRetry, as does a network
                    // error below.
                    if ("0000".equals(backStatusCode)) {
                        cache.removeAbKey(key,true);
                        OcLog.log("【callback】" + key + " 上报成功，移除缓存。");
                    } else {
                        scheduleRetry(key, data);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    scheduleRetry(key, data);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                scheduleRetry(key, data);
            }
        }) {
            @Override
            public String getBizName() {
                return HostConstants.REMOTECFG.getBizName();
            }

            @Override
            protected boolean useFrameworkEncryption() {
                return true;
            }
        };

        request.setTag("OnlineConfigNewCallbackThread");

        requestQueue.add(request);
    }

    private String requestConfig(RequestQueue queue) throws Exception {
        // 跟服务器交互获取在线参数的字符串
        RequestFuture<String> future = RequestFuture.newFuture();
        // Built from the context and the cached request hash, then serialized to JSON, encoded and
        // signed.
        Map<String, Object> params = paramsBuilder.build(context, cache.getRequestHash());
        String data = new Gson().toJson(params);
        OcLog.log("" + data);

        String encodeData = StringEncryptor.encode(data);
        String sign = StringEncryptor.sign(data);

        String scVer = "1.1";
        String query = "?ENCODE_DATA=%s&sign=%s&scVer=%s";
        query = String.format(Locale.ENGLISH, query, encodeData, sign, scVer);

        String fullCfgUrl = buildFullUrl(configPath + query);
        // 请求
        StringRequest request =
            new StringRequest(Request.Method.POST, fullCfgUrl, future, future) {
                @Override
                public String getBizName() {
                    return HostConstants.REMOTECFG.getBizName();
                }

                @Override
                protected boolean useFrameworkEncryption() {
                    return true;
                }
            };

        reporter.setRelationId(request.getRequestUUID());

        request.setTag("OnlineConfigNewThread");
        // Caching is off so each scheduled run reaches the server rather than a stored response.
        request.setShouldCache(false);
        // 5-second timeout with no retries inside Volley; repeats are left to the scheduler.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0f));
        // The future.get below waits up to 10 seconds and throws TimeoutException,
        // ExecutionException or InterruptedException, the three types ConfigTaskScheduler retries
        // after 5 seconds.
        queue.add(request);


        // future.get会阻塞当前线程
        String response = future.get(10000, TimeUnit.MILLISECONDS);
        String decodeReponse = OcLog.decrypt(response);
        OcLog.log("" + decodeReponse);
        return decodeReponse;
    }

    private void scheduleRetry(String key, String data) {
        OcLog.log("【callback】" + key + " 10s 后重试上报。");
        // Example: starting from a stored count of 0, failures store 1, 2 and 3, each scheduling a
        // resend 10 seconds later; the next failure sees 3 and removes the key with false.
        int tryCount = cache.getRetryCount(key);
        if (tryCount < 3) {
            ++tryCount;
            cache.saveRetryCount(key, String.valueOf(tryCount));
            // Posted on the main looper; resendReport only queues a new request, so the main
            // thread does not block.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                resendReport(key, data);
            }, 10000);
        } else {
            cache.removeAbKey(key,false);
        }
    }

    /**
     * Sends a GET with framework encryption off, blocks the calling thread for up to 10 seconds,
     * and returns the body without decryption.
     */
    public String fetchUrl(String fullCfgUrl) throws Exception {
        // 通过CDN获取指定地址的内容
        RequestFuture<String> future = RequestFuture.newFuture();
        // 请求
        StringRequest request =
            new StringRequest(Request.Method.GET, fullCfgUrl, future, future) {
                @Override
                public String getBizName() {
                    return HostConstants.CDN.getBizName();
                }

                @Override
                protected boolean useFrameworkEncryption() {
                    return false;
                }
            };

        request.setTag("OnlineConfigNewThread");
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0f));
        requestQueue.add(request);
        return future.get(10000, TimeUnit.MILLISECONDS);
    }

    public boolean refresh(boolean force) {
        OcLog.log("重置在线参数请求");
        // A refresh happens only after initScheduler, and during a running fetch only when forced.
        if (scheduler != null && (!scheduler.isExecuting() || force)) {
            // stop clears queued runs so no second run is left pending; start then resets the
            // failure count and posts an immediate run.
            scheduler.stop();
            
            if (paramsBuilder != null) {
                paramsBuilder.reset();
            }
            scheduler.start();
            return true;
        }
        return false;
    }


    public void reportIfPending(String key) {
        Map<String, String> abMap = cache.getAbMap();

        // A null map means nothing is pending.
        if (abMap == null) return;

        // 在线参数的key跟一个事件名匹配上则上报一下，并且只报一次。
        if (abMap.containsKey(key)) {
            if (Logger.isDebugEnabled()) {
                OcLog.log("【callback】匹配到事件名称 = " + key);
            }

            // The "_RETRY_COUNT" entry doubles as a sent marker: when it is present the key is
            // only logged, so each key is reported once from here and later resends come from
            // scheduleRetry.
            String countKey = key + "_RETRY_COUNT";
            if (abMap.containsKey(countKey)) {
                if (Logger.isDebugEnabled()) {
                    OcLog.log("匹配到事件名称 = " + key + " 当前重试次数 = " +
                            abMap.get(countKey));
                }
            } else {
                if (Logger.isDebugEnabled()) {
                    OcLog.log("【callback】上报事件名称 = " + key);
                }
                // The marker goes into the map before reportEvent is called.
                abMap.put(countKey, "0");
                reportEvent(key, abMap.get(key));
            }
        }
    }

    public void initScheduler() {
        // The timing started here ends in onSuccess.
        AdLogger.startTiming(AdLogger.textConstant1);
        // Created only once; later calls reuse it, and start() is ignored while it runs.
        if (scheduler == null) {
            //创建一个定时同步任务
            scheduler = new ConfigTaskScheduler(
                () -> fetchConfig() );
            scheduler.setListener(new ConfigTaskScheduler.ScheduleListener() {
                @Override
                public void onSuccess(ConfigResult result) {
                    // Read before the scheduler resets it, so it counts the failures that came
                    // before this success.
                    int failCount = scheduler.getFailureCount();
                    OcLog.log(""
                            + failCount + "");
                    reporter.reportConfigSuccess(failCount);
                    cache.markFetched();
                    // Reports 2 when the result is marked changed, else 1; onMaxRetry reports 0.
                    reporter.onParamLoadState(result.changed ? 2 : 1);
                    AdLogger.endTiming(AdLogger.textConstant1);
                }

                @Override
                public void onStart() {
                    OcLog.log("在线参数请求任务开始执行~");
                    reporter.reportStart();
                }

                @Override
                public void onRetry(int runCount) {
                    OcLog.log("同步失败，重试runCount:" + runCount
                            + "" + System.currentTimeMillis());
                }

                @Override
                public void onMaxRetry() {
                    // getFailureCount still reads 10 here, because the scheduler resets it only
                    // after this callback.
                    OcLog.log("同步失败，重复" + scheduler.getFailureCount() +
                            "");
                    reporter.onParamLoadState(0);
                    reporter.reportFailure();
                }
            });
        }

        scheduler.start();
    }

    /**
     * Passes every key from getAbKeys through reportIfPending, so keys whose marker is already in
     * the map are skipped.
     */
    public void reportPendingEvents() {
        List<String> keys = cache.getAbKeys();
        if (keys != null) {
            for (String key : keys) {
                reportIfPending(key);
            }
        }
    }
}

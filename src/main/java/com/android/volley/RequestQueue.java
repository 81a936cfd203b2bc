/*
 * Runs each added request as a task on a fixed pool of daemon threads. perform finds the URL path
 * and lets the shared intercepter refuse the request. It then opens an HttpURLConnection and
 * retries only when the socket times out. Every outcome follows the same order: the intercepter
 * callback, then finish records the result in RequestStatusRecord, then delivery to the request's
 * listener on the worker thread. The priority field is read at the start of each task, so a change
 * affects only tasks that start afterwards.
 */
package com.android.volley;

import android.os.Process;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the requests added to it over HttpURLConnection on its own threads and hands each answer
 * to the request's listeners on that thread. The intercepter of VolleySingleton may stop a request
 * and hears how each one ended.
 */
public class RequestQueue {
    /**
     * The pool size comes from the config. Daemon threads do not keep the process alive on their
     * own.
     */
    private final ExecutorService executor;
    /**
     * Volatile because callers write it and worker threads read it.
     */
    private volatile ThreadPriorityEnum threadPriority = ThreadPriorityEnum.NORMAL;

    public RequestQueue(RequestQueueConfig config) {
        executor = Executors.newFixedThreadPool(config.getThreadPoolSize(), runnable -> {
            Thread thread = new Thread(runnable, "VolleyNetwork");
            thread.setDaemon(true);
            return thread;
        });
    }

    public void setThreadPriority(ThreadPriorityEnum priority) {
        threadPriority = priority;
    }

    public <T> Request<T> add(final Request<T> request) {
        executor.execute(() -> {
            // Pool threads are reused, so the priority is set again for every task rather than
            // once per thread.
            Process.setThreadPriority(threadPriority.priority);
            perform(request);
        });
        return request;
    }

    private <T> void perform(Request<T> request) {
        String url = request.getUrl();
        String id = request.getRequestUUID();
        String path;
        try {
            // A malformed URL ends the request before the intercepter hears of it and before the
            // status record changes.
            path = new URL(url).getPath();
        } catch (IOException e) {
            request.deliverError(new VolleyError("bad url " + url, e));
            return;
        }
        RequestIntercepter intercepter = VolleySingleton.getIntercepter();
        // Each refusal records a failure and delivers an error without calling networkOnStart or
        // any other intercepter callback.
        if (intercepter != null) {
            if (!intercepter.isNetworkReachable()) {
                finish(request, false);
                request.deliverError(new VolleyError("network not reachable", null));
                return;
            }
            if (intercepter.isRequestOnIntercept(path, request.getBizName())) {
                finish(request, false);
                request.deliverError(new VolleyError("request intercepted", null));
                return;
            }
            intercepter.networkOnStart(url, path, id);
        }
        DefaultRetryPolicy policy = request.getRetryPolicy();
        // Only a SocketTimeoutException loops. With getMaxNumRetries() of 2, attempts run with
        // retry 0, 1 and 2, and the third timeout ends the request, so a request makes at most max
        // plus one attempts.
        for (int retry = 0; ; retry++) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                int timeout = policy.getTimeoutMs(retry);
                connection.setConnectTimeout(timeout);
                connection.setReadTimeout(timeout);
                connection.setUseCaches(request.shouldCache());
                connection.setRequestMethod(request.getMethod() == Request.Method.POST ? "POST" : "GET");
                for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                int code = connection.getResponseCode();
                String charset = charsetOf(connection.getContentType());
                // A 2xx code reads the input stream. Any other code reads the error stream, which
                // may be null and then gives an empty body.
                boolean ok = code >= 200 && code < 300;
                InputStream stream = ok ? connection.getInputStream() : connection.getErrorStream();
                byte[] body = stream == null ? new byte[0] : readAll(stream);
                if (ok) {
                    // A parse exception or an unsupported charset jumps to the generic catch, so a
                    // 2xx answer can still end as networkOnFail.
                    T result = request.parseNetworkResponse(body, charset);
                    if (intercepter != null) {
                        intercepter.networkOnSuccess(url, path, code, id);
                    }
                    finish(request, true);
                    request.deliverResponse(result);
                } else {
                    String content = new String(body, charset);
                    if (intercepter != null) {
                        intercepter.networkOnCodeFail(url, path, "HTTP " + code, content, code, id);
                    }
                    finish(request, false);
                    request.deliverError(new VolleyError(code, content));
                }
                return;
            } catch (SocketTimeoutException e) {
                if (retry < policy.getMaxNumRetries()) {
                    continue;
                }
                if (intercepter != null) {
                    intercepter.networkOnTimeoutFail(url, path, e.toString(), 0, id);
                }
                finish(request, false);
                request.deliverError(new VolleyError("timeout", e));
                return;
            } catch (Exception e) {
                if (intercepter != null) {
                    intercepter.networkOnFail(url, path, e.toString(), 0, id);
                }
                finish(request, false);
                request.deliverError(new VolleyError(e.toString(), e));
                return;
            } finally {
                // Runs after every attempt, including before a timeout retry, so each attempt uses
                // a new connection.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

    /**
     * Only the bizName and the outcome are kept, and each call replaces the previous record.
     */
    private static void finish(Request<?> request, boolean success) {
        RequestStatusRecord.record(request.getBizName(), success);
    }

    /**
     * Matches the key case-insensitively and returns the value as written: "text/html;
     * Charset=ISO-8859-1" gives "ISO-8859-1". A missing header or a header with no charset part
     * gives UTF-8.
     */
    private static String charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    return part.substring("charset=".length());
                }
            }
        }
        return "UTF-8";
    }

    /**
     * Reads in 4096-byte chunks until the end of the stream and closes the stream even when
     * reading fails.
     */
    private static byte[] readAll(InputStream stream) throws IOException {
        try (InputStream in = stream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}

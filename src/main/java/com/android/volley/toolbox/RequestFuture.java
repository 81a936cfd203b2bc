/*
 * Acts as both listeners of one request. Whichever callback runs first releases a one-count latch
 * that get waits on.
 */
package com.android.volley.toolbox;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Listener of a request that lets the calling thread wait for its answer.
 */
public class RequestFuture<T> implements Response.Listener<T>, Response.ErrorListener {
    private final CountDownLatch done = new CountDownLatch(1);
    private volatile T result;
    private volatile VolleyError error;

    public static <E> RequestFuture<E> newFuture() {
        return new RequestFuture<>();
    }

    private RequestFuture() {
    }

    /** The answer; a failed request throws ExecutionException with the VolleyError as cause. */
    public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        // With get(5, SECONDS) the message reads "no answer within 5000 ms".
        if (!done.await(timeout, unit)) {
            throw new TimeoutException("no answer within " + unit.toMillis(timeout) + " ms");
        }
        // The error is checked first, so if both callbacks ran, the error wins. A successful
        // request whose result is null returns null.
        if (error != null) {
            throw new ExecutionException(error);
        }
        return result;
    }

    @Override
    public void onResponse(T response) {
        // The field is written before countDown, so the thread waiting in get sees it once await
        // returns.
        result = response;
        done.countDown();
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        error = volleyError;
        done.countDown();
    }
}

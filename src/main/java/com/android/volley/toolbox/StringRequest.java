/*
 * Decodes the whole body as text and passes it to a success listener, if one is set.
 */
package com.android.volley.toolbox;

import com.android.volley.Request;
import com.android.volley.Response;

/**
 * A request whose answer is the body as text.
 */
public class StringRequest extends Request<String> {
    private final Response.Listener<String> listener;

    public StringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected String parseNetworkResponse(byte[] data, String charset) throws Exception {
        // The charset comes from the response's Content-Type and defaults to UTF-8. An unknown
        // charset name throws, and the queue reports that as a failure.
        return new String(data, charset);
    }

    @Override
    protected void deliverResponse(String response) {
        // With a null listener, a successful answer is dropped silently.
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}

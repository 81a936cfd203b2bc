package com.android.volley;

/**
 * A failed request: no answer (statusCode 0), or an answer with a status outside 2xx.
 */
public class VolleyError extends Exception {
    public final int statusCode;
    public final String responseContent;

    public VolleyError(String message, Throwable cause) {
        super(message, cause);
        this.statusCode = 0;
        this.responseContent = null;
    }

    public VolleyError(int statusCode, String responseContent) {
        super("HTTP " + statusCode);
        this.statusCode = statusCode;
        this.responseContent = responseContent;
    }
}

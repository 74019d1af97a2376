package com.dalsaria.ad.http;

/**
 * Result of an HttpClient request, called on the main thread: the body as a String, or the
 * downloaded File; on failure the exception, the HTTP status (0 when there is none) and a message.
 */
public abstract class HttpResponseCallback {

    /**
     * Both do nothing by default; result is a String for get and post, a File for download.
     */
    public void onSuccess(Object result) {
    }

    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}

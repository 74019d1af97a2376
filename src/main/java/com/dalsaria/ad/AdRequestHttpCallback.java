/*
 * Turns a raw POST response into an AdCallback result: the body is parsed as JSON, and its code
 * field decides between success and failure. AdManager.postRequest uses it.
 */
package com.dalsaria.ad;

import com.dalsaria.ad.callback.AdCallback;
import com.dalsaria.ad.http.HttpResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Post variant: CODE_NET_ERROR for a transport failure, a non-zero server code passed on with the
 * server's own message, CODE_JSON_ERROR for unparsable JSON.
 */
final class AdRequestHttpCallback extends HttpResponseCallback {
    private final AdCallback callback;
    private final String url;

    AdRequestHttpCallback(AdCallback callback, String url) {
        this.callback = callback;
        this.url = url;
    }

    @Override
    public final void onSuccess(Object response) {

        String json = (String) response;
        try {
            JSONObject jsonObject = new JSONObject(json);
            // optInt gives 0 when code is absent, so a JSON body without a code counts as success;
            // for example, {"msg":"x"} reaches onSuccess with the full text.
            int code = jsonObject.optInt("code");
            String msg = jsonObject.optString("msg");
            if (code == 0) {
                callback.onSuccess(url, json);
            } else {
                callback.onFail(code, msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onFail(AdConfig.CODE_JSON_ERROR, "JSON_ERROR");
        }
    }

    @Override
    public final void onFailure(Throwable t, int errorNo, String strMsg) {
        callback.onFail(AdConfig.CODE_NET_ERROR, strMsg);
        // The caller's callback is told first, and then the base class handler runs.
        super.onFailure(t, errorNo, strMsg);
    }
}

/*
 * Turns the raw GET response of the config switch request into an AdCallback result. A JSON body
 * whose code is 0 or missing goes to onSuccess with the URL and full text, and any other code goes
 * to onFail with the server's code and msg.
 */
package com.dalsaria.ad;

import com.dalsaria.ad.callback.AdCallback;
import com.dalsaria.ad.http.HttpResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

final class ConfigHttpCallback extends HttpResponseCallback {
    private final AdCallback callback;
    private final String url;

    ConfigHttpCallback(AdCallback callback, String url) {
        this.callback = callback;
        this.url = url;
    }

    @Override
    public final void onSuccess(Object response) {
        String json = (String) response;
        try {
            JSONObject jsonObject = new JSONObject(json);
            int code = jsonObject.optInt("code");
            String msg = jsonObject.optString("msg");
            if (code == 0) {
                callback.onSuccess(url, json);
            } else {
                callback.onFail(code, msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // CODE_REQUEST_ERROR is also reported for unparsable bodies and for transport failures
            // on this path.
            callback.onFail(AdConfig.CODE_REQUEST_ERROR, "JSON_ERROR");
        }
    }

    @Override
    public final void onFailure(Throwable t, int errorNo, String strMsg) {
        // The only shown caller, AdManager.sendRequest, passes a ConfigSwitchCallback, so this
        // failure schedules a retry.
        callback.onFail(AdConfig.CODE_REQUEST_ERROR, strMsg);
        super.onFailure(t, errorNo, strMsg);
    }
}

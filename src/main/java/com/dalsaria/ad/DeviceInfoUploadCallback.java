/*
 * Completes the one-time device info upload. When the server answer parses as JSON, it stores the
 * deviceinfouploadtag flag that makes AdManager skip later uploads; a failure is only logged, so
 * the next init tries again.
 */
package com.dalsaria.ad;

import android.content.Context;

import com.dalsaria.ad.callback.AdCallback;
import com.dalsaria.ad.utils.AdLogger;
import com.dalsaria.ad.utils.SpUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class DeviceInfoUploadCallback extends AdCallback {
    private final Context context;

    DeviceInfoUploadCallback(Context context) {
        this.context = context;
    }

    @Override
    public final void onFail(int errorNo, String strMsg) {
        AdLogger.debug("postDeviceInfo failcode:" + errorNo + ",msg:" + strMsg);
    }

    @Override
    public final void onSuccess(final String url, String json) {

        try {
            // Parsed only to confirm the body is JSON; the result is discarded.
            new JSONObject(json);

            SpUtils.put(context, "deviceinfouploadtag", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AdLogger.debug("postDeviceInfo success" + json);
    }
}

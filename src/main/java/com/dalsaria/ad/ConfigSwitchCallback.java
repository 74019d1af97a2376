/*
 * Receives the config switch answer for AdManager.fetchConfig. Success marks monitoring as
 * initialized and turns each tracker on or off from the server fields. Failure schedules
 * RetryConfigTask six seconds later with the same count, which RetryConfigTask then increments.
 */
package com.dalsaria.ad;

import android.os.Handler;

import com.admaster.sdk.api.AdmasterSdk;
import com.dalsaria.ad.callback.AdCallback;
import com.dalsaria.ad.utils.AdLogger;
import com.miaozhen.mzmonitor.MZMonitor;

import org.json.JSONException;
import org.json.JSONObject;

final class ConfigSwitchCallback extends AdCallback {
    /**
     * Attempt number of the fetchConfig call this callback belongs to.
     */
    private final int callTimes;
    final AdManager manager;

    ConfigSwitchCallback(AdManager manager, int callTimes) {
        this.manager = manager;
        this.callTimes = callTimes;
    }

    @Override
    public final void onFail(int code, String msg) {
        // new Handler() needs a Looper on the thread calling onFail; sendRequest calls it directly
        // on the caller's thread when offline.
        AdLogger.debug("code:" + code + ",msg:" + msg);
        // 失败处理  delay 6s 后重试
        new Handler().postDelayed(new RetryConfigTask(this, callTimes), 6000);
    }

    @Override
    public final void onSuccess(String url, String json) {

        // Set before parsing, so even a body that fails to parse stops further config requests and
        // leaves the previous flag values.
        AdConfig.monitorInitialized = true;

        try {
            // A missing field reads as 0, which turns that platform off; only SWITCH_ON enables it.
            AdConfig.miaozhenEnabled =
                    new JSONObject(json).optInt("miaozhenswitch") == AdConfig.SWITCH_ON;
            if (AdConfig.miaozhenEnabled) {
                // Any exception from MZMonitor is swallowed, so the AdmasterSdk setup below still
                // runs.
                try {
                    AdLogger.debug("miaozheng 配置");
                    MZMonitor.setLogState(true);
                    MZMonitor.retryCachedRequests(manager.mContext);
                } catch (Exception e) {
                }
            }

            AdConfig.admasterEnabled =
                    new JSONObject(json).optInt("admasterswitch") == AdConfig.SWITCH_ON;
            if (AdConfig.admasterEnabled) {
                AdLogger.debug("admaster 配置");
                AdmasterSdk.setLogState(true);
                AdmasterSdk.init(manager.mContext, "");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            AdLogger.debug("code:10003,msg:JSON_ERROR");
        }

        super.onSuccess(url, json);
    }
}

package com.dalsaria.ad.utils;

import android.util.Log;

import com.dalsaria.ad.AdConfig;

// 日志, 仅在AdConfig.logEnabled时输出
public class AdLogger {

    private static final String TAG = "AdSystem";

    /**
     * logEnabled is read on each call, so changing it takes effect at once.
     */
    public static void debug(String msg) {
        if (AdConfig.logEnabled) {
            Log.d(TAG, msg);
        }
    }

    public static void info(String msg) {
        if (AdConfig.logEnabled) {
            Log.i(TAG, msg);
        }
    }
}

/*
 * Stand-in for the AdMaster monitoring SDK (outside code that can't be had here): the members that
 * the ad library calls, each logging what it was given under the tag "AdmasterSdk".
 */
package com.admaster.sdk.api;

import android.content.Context;
import android.util.Log;

/**
 * Only logs; the real SDK sends these monitoring requests.
 */
public class AdmasterSdk {

    private static final String TAG = "AdmasterSdk";

    public static void setLogState(boolean enabled) {
        Log.i(TAG, "setLogState " + enabled);
    }

    public static void init(Context context, String configUrl) {
        Log.i(TAG, "init " + configUrl);
    }

    public static void onExpose(String url) {
        Log.i(TAG, "onExpose " + url);
    }

    public static void onClick(String url) {
        Log.i(TAG, "onClick " + url);
    }
}

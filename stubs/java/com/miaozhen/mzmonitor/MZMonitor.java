/*
 * Stand-in for the Miaozhen monitoring SDK (outside code that can't be had here): the members that
 * the ad library calls, each logging what it was given under the tag "MZMonitor".
 */
package com.miaozhen.mzmonitor;

import android.content.Context;
import android.util.Log;

/**
 * Only logs; the real SDK sends tracking requests.
 */
public class MZMonitor {

    private static final String TAG = "MZMonitor";

    public static void setLogState(boolean enabled) {
        Log.i(TAG, "setLogState " + enabled);
    }

    public static void retryCachedRequests(Context context) {
        Log.i(TAG, "retryCachedRequests");
    }

    public static void adTrack(Context context, String url) {
        Log.i(TAG, "adTrack " + url);
    }
}

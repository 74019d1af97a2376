/*
 * Stand-in for the analytics SDK's game agent (outside code that can't be had here): the members
 * that the app calls, each logging what it was given under the tag "UMGameAgent".
 */
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

/**
 * Only logs; the real agent reports these to analytics.
 */
public class UMGameAgent {

    private static final String TAG = "UMGameAgent";

    public static void setDebugMode(boolean debug) {
        Log.i(TAG, "setDebugMode " + debug);
    }

    public static void init(Context context) {
        Log.i(TAG, "init " + context.getClass().getName());
    }

    public static void onResume(Context context) {
        Log.i(TAG, "onResume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause " + context.getClass().getName());
    }

    public static void pay(double money, String item, int number, double price, int source) {
        Log.i(TAG, "pay " + money + " " + item + " " + number + " " + price + " " + source);
    }
}

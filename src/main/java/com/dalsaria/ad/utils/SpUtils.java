package com.dalsaria.ad.utils;

import android.content.Context;
import android.content.SharedPreferences;

// 广告库的SharedPreferences
public class SpUtils {

    private static final String NAME = "adlib";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static Object get(Context context, String key, Object defaultValue) {
        if (defaultValue instanceof Boolean) {
            return getPreferences(context).getBoolean(key, (Boolean) defaultValue);
        }
        // Only Booleans keep their type; any other value is stored and read back as a String, so
        // put(ctx, "n", 5) then get returns "5".
        return getPreferences(context).getString(key, String.valueOf(defaultValue));
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        // apply writes to disk in the background; the new value is readable at once.
        editor.apply();
    }
}

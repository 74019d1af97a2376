package com.dalsaria.ad.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

public class CommonUtils {

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Empty string, never null, when no ID is available.
        return id == null ? "" : id;
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    public static String getMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
    }

    // 点击参数 "key:value,key:value" 中某一项的值
    private static String getParam(String params, String key) {
        // Items split at every ',' and values cut at their first ':'; e.g. "packageName:a.b,
        // class:C" gives "C" for "class", and a missing key gives "".
        for (String item : params.split(",")) {
            String[] pair = item.split(":");
            if (pair.length > 1 && pair[0].trim().equals(key)) {
                return pair[1].trim();
            }
        }
        return "";
    }

    // 点击参数是否指向本机能启动的目标: 给出的包名必须已安装, 且有包名、类名或action
    public static boolean isLaunchable(Context context, String params) {
        if (TextUtils.isEmpty(params)) {
            return false;
        }
        String packageName = getParam(params, "packageName");
        // When a package name is given, it alone decides, whatever class or actionName say.
        if (!TextUtils.isEmpty(packageName)) {
            try {
                context.getPackageManager().getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
            return true;
        }
        return !TextUtils.isEmpty(getParam(params, "class"))
                || !TextUtils.isEmpty(getParam(params, "actionName"));
    }

    // 点击参数是否能打开目标; 启动由AdSystem.launchApp完成
    public static boolean openClickParams(Context context, String params) {
        return isLaunchable(context, params);
    }
}

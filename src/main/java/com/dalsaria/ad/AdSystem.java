/*
 * Public entry point of the ad SDK. The host app takes the singleton with its Application,
 * optionally sets logging, and then calls one init method. init stores the key and secret, creates
 * the image and video cache folders under the app cache directory, and starts AdManager,
 * ImageLoader and AdInfoStore. launchApp separately turns a comma-separated key:value string into
 * an Intent and starts it.
 */
package com.dalsaria.ad;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dalsaria.ad.ui.factory.AdViewFactory;
import com.dalsaria.ad.utils.AdLogger;
import com.dalsaria.ad.utils.CommonUtils;
import com.dalsaria.ad.utils.FileUtils;

public class AdSystem {

    private static AdSystem instance;
    public Application context;

    private AdSystem(Application mContext) {
        context = mContext;
    }

    /**
     * Only the first Application passed is kept; later arguments are ignored.
     */
    public static AdSystem getInstance(Application mContext) {

        if (instance == null) {
            synchronized (AdSystem.class) {
                if (instance == null) {
                    instance = new AdSystem(mContext);
                }
            }
        }
        return instance;
    }

    // 启动对应的应用或者分享
    // 需要启动的包名,需要启动的Activity全路径类名,需要启动的Action名称
    public static void launchApp(Context mContext, String str) {

        // Returns without launching when CommonUtils.isLaunchable rejects the string.
        if (!CommonUtils.isLaunchable(mContext, str))
            return;

        String packageName = "";
        String className = "";
        String actionName = "";
        Intent intent = new Intent();
        String h5path = "";// 链接地址
        String prefix = "";// 前缀
        String suffix = "";// 后缀
        String keyName = "";// 链接地址的键名
        // Pieces are split on commas, so no value can contain a comma. The recognised keys are
        // packageName, class, actionName, h5Name, h5Prefix, h5Url and h5Suffix, and a repeated key
        // keeps its last value.
        String[] strArr = str.split(",");
        for (int i = 0; i < strArr.length; i++) {

            // Any piece that contains the text params anywhere, even inside a value, is read here
            // as extras rather than as a key.
            if (strArr[i].contains("params")) {// 处理扩展参数

                // A bare params with no colon adds nothing.
                if (strArr[i].split(":").length == 1) {
                    continue;
                }

                // Extras are separated by semicolons. For example, params:k1:v1;k2:v2 gives k1=v1
                // from the first piece, through the branch below, and k2=v2 from the second.
                String[] paramsArr = strArr[i].split(";");
                for (int j = 0; j < paramsArr.length; j++) {
                    String name = "";
                    String value = "";
                    // With exactly one colon, the piece gives a trimmed name and a trimmed value.
                    if (paramsArr[j].split(":").length == 2) {
                        name = paramsArr[j].split(":")[0].trim();
                        value = paramsArr[j].split(":")[1].trim();
                    } else if (paramsArr[j].contains(":")) {
                        // For a piece like "params:k1:v1" the tag is stripped, and the value is
                        // everything after "k1:", so a value may itself contain colons or be
                        // empty. A piece with no colon carries no extra.
                        paramsArr[j] = paramsArr[j].replace("params:", "").trim();
                        name = paramsArr[j].split(":")[0].trim();
                        value = paramsArr[j].substring(paramsArr[j].indexOf(':') + 1).trim();
                    }
                    if (!TextUtils.isEmpty(name)) {
                        intent.putExtra(name, value);
                    }
                }

                continue;
            }

            // Only the first colon ends the key, so a value such as a web address keeps its own.
            String[] item = strArr[i].split(":", 2);
            if (item.length == 1) {
                continue;
            }

            // The h5 parts are trimmed, while packageName, actionName and class keep any spaces.
            if (item[0].equals("h5Prefix")) {
                prefix = item[1].trim();
            }
            if (item[0].equals("h5Url")) {
                h5path = item[1].trim();
            }
            if (item[0].equals("h5Suffix")) {
                suffix = item[1].trim();
            }
            if (item[0].equals("h5Name")) {
                keyName = item[1].trim();
            }
            if (item[0].equals("packageName")) {
                packageName = item[1];
            } else if (item[0].equals("actionName")) {
                actionName = item[1];
            } else if (item[0].equals("class")) {
                className = item[1];
            }

        }

        if (!TextUtils.isEmpty(keyName)) {
            intent.putExtra(keyName, (prefix + h5path + suffix).trim());
        }

        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }

        // An explicit class wins over the action, and lies in packageName when one is given, else
        // in the caller's own package; if both are empty the intent carries only the package and
        // extras.
        if (!TextUtils.isEmpty(className)) {
            intent.setClassName(TextUtils.isEmpty(packageName) ? mContext.getPackageName()
                    : packageName, className);
        } else if (!TextUtils.isEmpty(actionName)) {
            intent.setAction(actionName);
        }

        // NEW_TASK lets startActivity work from a non-Activity context such as the stored
        // Application.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    // 设置log开关
    public static void setLogState(boolean enable) {
        // Must be set before init to reach the database helper, which reads it when AdInfoStore
        // opens the database.
        AdConfig.logEnabled = enable;
    }

    // 初始化
    public void init(String app_key, String app_secret) {

        AdLogger.debug("init 配置");
        // The key is set first because AdManager.init starts the config fetch, which reads the app
        // key.
        AdConfig.setAppKey(app_key);
        AdConfig.setAppSecret(app_secret);
        AdViewFactory.init(context);
        // The cache paths are set before AdManager starts, since its video path and download code
        // read them.
        AdConfig.imageCachePath = context.getCacheDir() + "/images";
        AdConfig.videoCachePath = context.getCacheDir() + "/videos";
        FileUtils.preparePath(AdConfig.imageCachePath);
        FileUtils.preparePath(AdConfig.videoCachePath);
        AdManager.init(context);
        ImageLoader.init(context);
        AdInfoStore.init(context);
    }

    // 指定channel方式的初始化
    public void init(String app_key, String app_secret, String channel) {

        AdLogger.debug("init 配置");
        AdConfig.setAppKey(app_key);
        AdConfig.setAppSecret(app_secret);
        AdViewFactory.init(context);
        // Setting the channel before AdManager.init makes getChannel skip the manifest meta-data;
        // otherwise this matches the two-argument init.
        AdConfig.channel = channel;

        AdConfig.imageCachePath = context.getCacheDir() + "/images";
        AdConfig.videoCachePath = context.getCacheDir() + "/videos";
        FileUtils.preparePath(AdConfig.imageCachePath);
        FileUtils.preparePath(AdConfig.videoCachePath);
        AdManager.init(context);
        ImageLoader.init(context);
        AdInfoStore.init(context);
    }
}

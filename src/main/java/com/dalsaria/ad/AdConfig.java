/*
 * Process-wide static settings for the ad code: app key and secret, cache folders, the log switch,
 * the database name and version, error codes passed to AdCallback.onFail, and the monitoring
 * flags. AdSystem.init fills most of them before AdManager starts, and ConfigSwitchCallback and
 * AdManager later rewrite the monitoring flags.
 */
package com.dalsaria.ad;

public final class AdConfig {

    private static String appKey;

    private static String appSecret;

    // code信息
    private static int CODE_BASE = 10000;
    static final int CODE_NET_ERROR = 10001;
    static final int CODE_REQUEST_ERROR = 10002;
    public static final int CODE_JSON_ERROR = 10003;
    public static final String APPKEY_NOT_EXIST_MSG = "appkey not exist";

    public static String VERSION = "9";

    // 缓存路径
    public static String imageCachePath;
    public static String videoCachePath;

    // Log配置
    public static boolean logEnabled = false;
    // 广告数据库
    static final String DB_NAME = "DBadblib.db";
    static final int DB_VERSION = 2;

    //  标记是否完成统计部分的初始化
    public static boolean monitorInitialized = false;

    // 监测开关
    static final int SWITCH_ON = 1;
    private static int SWITCH_OFF = 2;
    /**
     * Both start true and stay so until a config answer or initThirdPartySdks sets them;
     * reportMonitor skips a platform whose flag is false.
     */
    public static boolean miaozhenEnabled = true;
    public static boolean admasterEnabled = true;

    // 渠道
    public static String channel = null;

    public static String getAppKey() {
        return appKey;
    }

    public static void setAppKey(String appKey) {
        AdConfig.appKey = appKey;
    }

    public static String getAppSecret() {
        return appSecret;
    }

    public static void setAppSecret(String appSecret) {
        AdConfig.appSecret = appSecret;
    }
}

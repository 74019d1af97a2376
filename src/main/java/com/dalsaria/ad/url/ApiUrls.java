package com.dalsaria.ad.url;

// 广告服务接口地址
public final class ApiUrls {

    /**
     * All four endpoints are built on this host.
     */
    private static final String HOST = "http://ad.dalsaria.example";

    public static final String CONFIG_SWITCH_URL = HOST + "/api/config";
    public static final String DEVICE_INFO_URL = HOST + "/api/deviceinfo";
    public static final String AD_LIST_URL = HOST + "/api/adlist";
    public static final String AD_STATS_URL = HOST + "/api/adstats";
}

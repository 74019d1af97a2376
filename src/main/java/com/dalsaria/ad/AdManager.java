/*
 * Drives the SDK's network side: it builds the common request parameters, fetches the server's
 * monitoring switches, uploads device details once, reports exposures and clicks to MZMonitor and
 * AdmasterSdk, and downloads ad videos into the cache. init creates the singleton, schedules the
 * device upload and starts fetchConfig(0). A failed config fetch is retried through
 * ConfigSwitchCallback and RetryConfigTask, and the second retry switches both trackers on without
 * asking the server. GET answers go through ConfigHttpCallback and POST answers through
 * AdRequestHttpCallback.
 */
package com.dalsaria.ad;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;

import com.admaster.sdk.api.AdmasterSdk;
import com.dalsaria.ad.callback.AdCallback;
import com.dalsaria.ad.core.HttpClient;
import com.dalsaria.ad.core.Md5Utils;
import com.dalsaria.ad.core.ParamsEncoder;
import com.dalsaria.ad.entity.AdInfoEntity;
import com.dalsaria.ad.http.RequestParams;
import com.dalsaria.ad.url.ApiUrls;
import com.dalsaria.ad.utils.AdLogger;
import com.dalsaria.ad.utils.CommonUtils;
import com.dalsaria.ad.utils.FileUtils;
import com.dalsaria.ad.utils.HardwareUtils;
import com.dalsaria.ad.utils.NetworkUtils;
import com.dalsaria.ad.utils.SpUtils;
import com.miaozhen.mzmonitor.MZMonitor;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class AdManager {

    /**
     * Package-visible so ConfigSwitchCallback and RetryConfigTask can reach the context.
     */
    Context mContext;
    private HttpClient httpClient;
    private static AdManager instance;
    public static final int TYPE_EXPOSE = 1;
    public static final int TYPE_CLICK = 2;
    public static final int PLATFORM_MIAOZHEN = 1;
    public static final int PLATFORM_ADMASTER = 2;

    private AdManager(Context mContext) {
        this.mContext = mContext;
        httpClient = new HttpClient();
    }

    // 初始化
    public static void init(Context mContext) {
        // Replaces any instance built earlier by getInstance, so the config fetch below uses this
        // context.
        instance = new AdManager(mContext);
        AdManager.scheduleDeviceInfoUpload(mContext);
        AdManager.getInstance(mContext).fetchConfig(0);
    }

    public static AdManager getInstance(Context mContext) {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager(mContext);
                }
            }
        }

        return instance;
    }

    // 设备信息上传 调度任务
    private static void scheduleDeviceInfoUpload(Context context) {

        // DeviceInfoUploadCallback writes this flag only after a successful upload, so each init
        // tries again until one succeeds.
        boolean isDeviceInfoUploadSuccess = (Boolean) SpUtils.get(context, "deviceinfouploadtag", false);
        // new Handler() attaches to the calling thread's Looper, so this must run on a thread that
        // has one; the upload task runs there 3000 ms later.
        if (!isDeviceInfoUploadSuccess) {
            // 获取硬件信息相关数据
            HardwareUtils.loadHardwareInfo();
            // 等待3秒,设备信息上传
            new Handler().postDelayed(new DeviceInfoUploadTask(context), 3000);
        }
    }

    // 获取视频保存路径
    public static String getVideoFilePath(String path) {

        String filePath = "";
        if (path.contains("mp4")) {
            filePath = AdConfig.videoCachePath + "/" + Md5Utils.md5(path) + ".mp4";
        } else if (path.contains("flv")) {
            filePath = AdConfig.videoCachePath + "/" + Md5Utils.md5(path) + ".flv";
        }

        File file = new File(filePath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        AdLogger.debug("path:" + filePath);
        return filePath;
    }

    // 初始化 miaozhen/admaster 第三方统计sdk
    private static void initThirdPartySdks(Context context) {
        // Setting this first means fetchConfig with a count of 0 or 1 sends no more requests, and
        // reportMonitor does not call this again.
        AdConfig.monitorInitialized = true;
        AdLogger.debug("miaozheng 配置");
        MZMonitor.setLogState(true);
        MZMonitor.retryCachedRequests(context);
        AdConfig.miaozhenEnabled = true;
        AdConfig.admasterEnabled = true;

        AdLogger.debug("admaster 配置");
        AdmasterSdk.setLogState(true);
        AdmasterSdk.init(context, "");
    }

    ///////////////////////////////////////////////////////////////////////////
    // 网络请求
    ///////////////////////////////////////////////////////////////////////////

    // 发送get请求
    private void sendRequest(final String url, final AdCallback callback) {
        // 检测网络
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            // With no network, the callback fails at once on the calling thread with
            // CODE_NET_ERROR; for the config fetch, this still schedules the delayed retry.
            callback.onFail(AdConfig.CODE_NET_ERROR, "NET_ERROR");
            return;
        }

        // 发送get请求
        httpClient.get(url, new ConfigHttpCallback(callback, url));
    }

    // 发送post请求
    public final void postRequest(final String url, Map<String, String> params,
                                  final AdCallback callback) {
        // 检测网络
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            callback.onFail(AdConfig.CODE_NET_ERROR, "NET_ERROR");
            return;
        }

        // Every entry is copied into RequestParams, so params must not be null.
        RequestParams requestParams = new RequestParams();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            requestParams.put(entry.getKey(), entry.getValue());
        }
        // 发送post请求
        httpClient.post(url, requestParams, new AdRequestHttpCallback(callback, url));
    }

    // 设置公共参数
    public final void fillCommonParams(Map<String, String> params) {
        // 设备id
        String deviceID = CommonUtils.getDeviceId(mContext);
        params.put("deviceid", deviceID);
        // appkey
        params.put("appkey", AdConfig.getAppKey());
        // appid md5(deviceID + packageName + appkey)
        String appidStr = deviceID + mContext.getPackageName() + AdConfig.getAppKey();
        // Example: device id d1, package com.x and key k give appid = md5("d1com.xk").
        String appid = Md5Utils.md5(appidStr);
        params.put("appid", appid);
        // 包名packagename
        params.put("packagename", mContext.getPackageName());
        // 版本 version
        params.put("version", AdConfig.VERSION);
        // 渠道 Channel
        params.put("channel", getChannel());
        // 设备名
        params.put("devicename", CommonUtils.getDeviceName());
        // city  0
        params.put("city", "0");
    }

    ///////////////////////////////////////////////////////////////////////////
    // 网络接口
    ///////////////////////////////////////////////////////////////////////////

    // 获取AppConfigSwitch
    public final void fetchConfig(int callTimes) {
        // Trace: init calls fetchConfig(0). A failure retries with 1 after 6 s, and a second
        // failure calls with 2, which skips the request and enables both trackers. With 0 or 1,
        // nothing happens once monitorInitialized is already true.
        if (callTimes > 1) {
            initThirdPartySdks(mContext);
        } else if (!AdConfig.monitorInitialized) {
            HashMap<String, String> params = new HashMap<>();
            AdManager.getInstance(mContext).fillCommonParams(params);

            // 对参数进行加密处理
            Map<String, String> encodedParams = ParamsEncoder.encode(params);

            String assembledUrl = ApiUrls.CONFIG_SWITCH_URL;
            // Only the key and appkey entries of the encoded map are placed in the query string.
            assembledUrl += "?key=" + encodedParams.get("key") + "&appkey="
                    + encodedParams.get("appkey");

            AdCallback callback = new ConfigSwitchCallback(this, callTimes);
            sendRequest(assembledUrl, callback);
        }
    }

    // 上报 展示/点击 上报
    public final synchronized void reportMonitor(int type, int platform, String reportUrl) {
        // Reporting before the config answer arrives switches both trackers on directly.
        if (!AdConfig.monitorInitialized) {
            initThirdPartySdks(mContext);
        }

        // Any type other than TYPE_EXPOSE is treated as a click. MZMonitor uses the same adTrack
        // call for both, and only AdmasterSdk tells them apart. An unknown or disabled platform
        // reports nothing.
        if (TYPE_EXPOSE == type) {
            // 曝光
            if (PLATFORM_MIAOZHEN == platform && AdConfig.miaozhenEnabled) {
                AdLogger.debug("monitor:adtrack");
                MZMonitor.adTrack(mContext, reportUrl);
            } else if (PLATFORM_ADMASTER == platform && AdConfig.admasterEnabled) {
                AdLogger.debug("admster onexpose");
                AdmasterSdk.onExpose(reportUrl);
            }
        } else {
            // 点击
            if (PLATFORM_MIAOZHEN == platform && AdConfig.miaozhenEnabled) {
                AdLogger.debug("monitor:adtrack");
                MZMonitor.adTrack(mContext, reportUrl);
            } else if (PLATFORM_ADMASTER == platform && AdConfig.admasterEnabled) {
                AdLogger.debug("admster onclick");
                AdmasterSdk.onClick(reportUrl);
            }
        }

    }

    // 下载广告视频
    public final void downloadVideo(Context mContext, String url, String downloadPath, AdInfoEntity entity) {

        // mkdir creates only the last folder; AdSystem.init prepares this path beforehand.
        File videoFile = new File(AdConfig.videoCachePath);
        if (!videoFile.exists() && !videoFile.isDirectory()) {
            videoFile.mkdir();
        }

        // 下载视频
        AdInfoEntity info = AdInfoStore.getInstance(mContext).getAdInfoById(entity.getAdId());
        // Only a stored row is downloaded, and the passed entity supplies just its adId. Rows
        // already downloaded or marked as downloading are skipped.
        if (info != null && info.getIsDownloadVideo() != 1) {// 还没有下载
            if (info.getIsDownloading() != 1) {// 没有在下载中

                // The downloading mark is saved before the request starts, so a second call for
                // the same ad skips it; VideoDownloadCallback clears the mark on success or
                // failure.
                info.setIsDownloading(1);
                AdInfoStore.getInstance(mContext).saveOrUpdate(info);

                FileUtils.preparePath(downloadPath);
                httpClient.download(url, downloadPath, new VideoDownloadCallback(info, mContext));
            }
        }
    }

    private String getChannel() {
        // The UMENG_CHANNEL meta-data is read only while AdConfig.channel is empty, so a channel
        // passed to AdSystem.init wins. If the entry is absent, the channel stays null and is
        // looked up again on the next call.
        if (TextUtils.isEmpty(AdConfig.channel)) {
            try {
                PackageManager pm = mContext.getPackageManager();
                if (pm != null) {
                    ApplicationInfo appInfo = pm.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
                    if (appInfo != null) {
                        if (appInfo.metaData != null) {
                            AdConfig.channel = appInfo.metaData.getString("UMENG_CHANNEL");
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        AdLogger.info("channel:" + AdConfig.channel);
        return AdConfig.channel;
    }
}

/*
 * Runs on the Handler three seconds after AdManager schedules it and posts the device details. It
 * sends the common request parameters plus SDK level, MAC address, CPU, memory and storage,
 * encoded by ParamsEncoder, to ApiUrls.DEVICE_INFO_URL, and DeviceInfoUploadCallback records
 * success.
 */
package com.dalsaria.ad;

import android.content.Context;
import android.os.Build;

import com.dalsaria.ad.core.ParamsEncoder;
import com.dalsaria.ad.url.ApiUrls;
import com.dalsaria.ad.utils.CommonUtils;
import com.dalsaria.ad.utils.HardwareUtils;

import java.util.HashMap;
import java.util.Map;

final class DeviceInfoUploadTask implements Runnable {
    private final Context context;

    DeviceInfoUploadTask(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {

        HashMap<String, String> params = new HashMap<>();
        AdManager.getInstance(context).fillCommonParams(params);
        // 系统版本
        params.put("model", Build.VERSION.SDK_INT + "");
        // Mac地址
        params.put("mac", CommonUtils.getMacAddress(context));
        // cpu
        params.put("cpu", HardwareUtils.getCpuInfo());
        // 内存
        params.put("men", HardwareUtils.memory);
        // 硬盘
        params.put("storage", HardwareUtils.getStorageInfo(context));
        // 对参数进行加密
        Map<String, String> encodedParams = ParamsEncoder.encode(params);
        // Unlike the config request, the whole encoded map is sent, as the POST body.
        AdManager.getInstance(context).postRequest(ApiUrls.DEVICE_INFO_URL, encodedParams, new DeviceInfoUploadCallback(context));
    }
}

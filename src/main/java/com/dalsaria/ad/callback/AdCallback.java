package com.dalsaria.ad.callback;

// 广告接口请求结果
public abstract class AdCallback {

    /**
     * Both methods do nothing by default; override only those needed.
     */
    public void onFail(int code, String msg) {
    }

    public void onSuccess(String url, String json) {
    }
}

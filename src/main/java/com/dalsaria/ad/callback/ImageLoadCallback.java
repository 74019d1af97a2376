package com.dalsaria.ad.callback;

import android.graphics.Bitmap;
import android.widget.ImageView;

// 图片加载结果
public interface ImageLoadCallback {
    /**
     * Each displayImage ends in exactly one call, this or onFail.
     */
    void onImageSuccess(String url, ImageView imageView, Bitmap bitmap);

    /**
     * code is the HTTP status, or 0 when there is none or the file won't decode.
     */
    void onFail(int code, String msg);
}

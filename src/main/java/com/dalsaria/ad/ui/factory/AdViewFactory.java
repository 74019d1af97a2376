package com.dalsaria.ad.ui.factory;

import android.content.Context;

// 广告视图用到的屏幕密度
public class AdViewFactory {

    /**
     * Stays 1 until init runs, so sizes scaled before that use one pixel per dp.
     */
    public static float density = 1f;

    public static void init(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }
}

/*
 * Callback that receives a view and its new visibility; SplashAd implements it to take key focus
 * back.
 */
package com.dalsaria.ad.listener;

import android.view.View;

public interface AdVisibleListener {
    void onVisibleListener(View view, int visibility);
}

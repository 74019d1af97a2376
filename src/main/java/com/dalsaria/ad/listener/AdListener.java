/*
 * Callbacks through which a splash ad tells its host about key presses, opening, closing and
 * errors.
 */
package com.dalsaria.ad.listener;

/**
 *
 * <p>描述：广告回调</p>
 */
public interface AdListener {
    void onAdOkPressed(String clickurl);
    void onAdBackPressed();
    void onAdOpened(boolean isSuccess);
    void onAdCloseed();
    void onAdError(int errorCode, String errorMsg);
}

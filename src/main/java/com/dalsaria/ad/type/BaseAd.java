/*
 * Base for ad types that holds the showing and auto-remove flags. Subclasses such as SplashAd
 * implement opening, fetching ad data, posting stats and clearing the view.
 */
package com.dalsaria.ad.type;

import android.content.Context;

/**
 *
 * <p>描述：广告类型基类</p>
 */
public abstract class BaseAd {


    public boolean isShowing;
    public boolean isAutoRemove;

    public BaseAd() {
        super();
    }

    public BaseAd(Context context) {
        super();
    }

    abstract void open(boolean isAutoRemove);

    abstract void open();


    abstract void getJsonFromNet();

    abstract void postDatatoNet();


    abstract void onClear();

}

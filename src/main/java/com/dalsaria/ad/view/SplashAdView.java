package com.dalsaria.ad.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsaria.ad.listener.AdVisibleListener;
import com.dalsaria.ad.ui.factory.AdViewFactory;

/**
 * The full-screen splash ad: the picture, the seconds left at the top right and the ad tag at the
 * bottom right, both light text on a dark ground.
 */
public class SplashAdView extends FrameLayout {

    public ImageView adImageView;
    private final TextView timeView;
    private final TextView adTagView;
    private AdVisibleListener adVisibleListener;

    public SplashAdView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        adImageView = new ImageView(context);
        // FIT_XY stretches the picture over the whole view, whatever its aspect ratio.
        adImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(adImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The labels are added after the picture, so the FrameLayout draws them over it.
        timeView = addLabel(context, Gravity.TOP | Gravity.RIGHT);
        adTagView = addLabel(context, Gravity.BOTTOM | Gravity.RIGHT);
        adTagView.setText("广告");
        adTagView.setVisibility(GONE);
    }

    private TextView addLabel(Context context, int gravity) {
        // This is 8 dp in pixels, truncated. At density 2.0 that gives 16 px top and bottom, 32 px
        // at the sides and 48 px margins.
        int padding = (int) (8 * AdViewFactory.density);
        TextView label = new TextView(context);
        label.setTextColor(Color.WHITE);
        // Black at alpha 0xCC, about 80% opaque.
        label.setBackgroundColor(0xCC000000);
        label.setTextSize(18);
        label.setPadding(2 * padding, padding, 2 * padding, padding);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity);
        params.setMargins(3 * padding, 3 * padding, 3 * padding, 3 * padding);
        addView(label, params);
        return label;
    }

    // 倒计时秒数
    public void setText(int seconds) {
        timeView.setText(seconds + "秒");
    }

    public void setAdTagVisible(boolean visible) {
        adTagView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setAdVisibleListener(AdVisibleListener listener) {
        adVisibleListener = listener;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // The listener hears changes of this view and of its ancestors; changedView says which.
        super.onVisibilityChanged(changedView, visibility);
        if (adVisibleListener != null) {
            adVisibleListener.onVisibleListener(changedView, visibility);
        }
    }

    // 释放图片
    public void clear() {
        adImageView.setImageDrawable(null);
    }
}

/*
 * Shows a full-screen splash ad over the activity's content view. open reads the stored ad and
 * lays a SplashAdView over the content. It then loads the ad's pictures in turn and runs a
 * countdown, both through one Handler, while a network fetch refreshes the stored ads for later
 * opens. A Handler message's what is one of three things: the seconds left, the per-picture period
 * in milliseconds (a picture switch), or -1 for no ad. When the countdown reaches 0 the ad closes,
 * reports exposure, counts the show and posts stats. OK or Enter can open the click target and
 * close the ad early. Results go to the AdListener, which must be set through setmListener before
 * open to be heard.
 */
package com.dalsaria.ad.type;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalsaria.ad.AdConfig;
import com.dalsaria.ad.AdInfoStore;
import com.dalsaria.ad.AdManager;
import com.dalsaria.ad.ImageLoader;
import com.dalsaria.ad.callback.AdCallback;
import com.dalsaria.ad.callback.ImageLoadCallback;
import com.dalsaria.ad.core.ParamsEncoder;
import com.dalsaria.ad.entity.AdInfoEntity;
import com.dalsaria.ad.listener.AdListener;
import com.dalsaria.ad.listener.AdVisibleListener;
import com.dalsaria.ad.url.ApiUrls;
import com.dalsaria.ad.utils.AdLogger;
import com.dalsaria.ad.utils.CommonUtils;
import com.dalsaria.ad.view.SplashAdView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * <p>描述：闪屏广告类</p>
 */
public class SplashAd extends BaseAd implements AdVisibleListener{
    Activity mContext;
    SplashAdView mSplashView;
    /**
     * Countdown length in seconds; the stored ad's seconds replace it when positive.
     */
    public int showTime = 6;  //展示时长
    /**
     * Milliseconds each picture stays up. It is both the delay and the what of picture-switch
     * messages, so those messages are told apart from countdown messages by value alone.
     */
    public int perShowTime;
    public int picNum;
    /**
     * Index of the next picture to load; it reaches picNum once the last picture has been
     * requested.
     */
    public int picIndex = 0;
    // The pictures of the ad being shown, as stored when open read it; the fetch that open starts
    // may change the stored list meanwhile.
    String[] picArr;
    AdListener mListener;
    ViewGroup mRootView;
    /**
     * Set when the first picture shows. It is 0 before then, so keys pressed earlier are not
     * swallowed by the 1.5-second guard.
     */
    long openTime;
    /**
     * Id of the shown ad. Each step reads the ad back from AdInfoStore by this id, so counts saved
     * elsewhere are seen.
     */
    String adId;

    private SplashAd() {
        super();
    }

    public SplashAd(Activity context) {
        super(context);
        mContext = context;
        mRootView = mContext.findViewById(android.R.id.content);
    }

    /**
     * Message that removes the splash without counting a show; used when there is no ad or the
     * first picture fails.
     */
    public static final int NO_ADD_MESSAGE = -1;

    /**
     * Handler created with the no-argument constructor, so it runs on the looper of the thread
     * that builds this SplashAd.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {
            if (null == mSplashView) {
                return;
            }
            mSplashView.setFocusable(true);
            mSplashView.requestFocus();
            int leftTime = msg.what;

            // Read fresh on every message. The null checks below cover an ad no longer found in
            // the store.
            final AdInfoEntity savedAd = AdInfoStore.getInstance(mContext).getAdInfoById(adId);
            // Example with showTime 6 and 3 pictures, so perShowTime is 2000: switches arrive at 2
            // s and 4 s and load pictures 2 and 3. The switch at 6 s finds picIndex equal to
            // picNum and matches neither branch, so it is dropped.
            if(msg.what == perShowTime && picIndex != picNum){
                loadImage(savedAd, picArr[picIndex++]);
                mHandler.sendEmptyMessageDelayed(perShowTime, perShowTime);

            }else if(msg.what != perShowTime || picIndex != picNum){
                //正常计时的情况
                if (isShowing && leftTime > 0) {
                    mSplashView.setText(leftTime);
                    AdLogger.debug("time:" + leftTime);
                    // Sends leftTime - 1 one second later, so 6 shows 6, 5, … 1 and then 0 closes
                    // the ad.
                    mHandler.sendEmptyMessageDelayed(--leftTime, 1000);
                } else if (leftTime == 0) {
                    // Closed by the countdown or early by a click: a picture switch or countdown
                    // message still pending must not show the ad or close it again.
                    mHandler.removeCallbacksAndMessages(null);
                    isShowing = false;
                    if (mListener != null) {
                        mListener.onAdCloseed();
                    }
                    // Exposure is reported to the monitoring platforms at close, not when the
                    // picture first shows.
                    if(null != savedAd && savedAd.getIsopenadmaster() == 1){
                        AdManager.getInstance(mContext).reportMonitor(AdManager.TYPE_EXPOSE,
                                AdManager.PLATFORM_ADMASTER, savedAd.getAdmasterurl());
                    }
                    if (null != savedAd && savedAd.getIsopenmiaozheng() == 1) {
                        AdManager.getInstance(mContext).reportMonitor(AdManager.TYPE_EXPOSE,
                                AdManager.PLATFORM_MIAOZHEN, savedAd.getMiaozhengurl());
                    }
                    if (isAutoRemove) {
                        onClear();
                    }
                    if (null != savedAd) {

                        // The count is saved before postDatatoNet, which reads the entity back
                        // from the store by adId.
                        savedAd.setShowTimes(savedAd.getShowTimes() + 1);
                        AdInfoStore.getInstance(mContext).saveOrUpdate(savedAd);

                        postDatatoNet();
                    }
                } else if (leftTime == NO_ADD_MESSAGE) {
                    onClear();
                }
            }



        }
    };

    /**
     * Loads one picture into the splash image view. Only the first success starts the countdown
     * and switching; a failure counts only before the ad is showing.
     */
    final void loadImage(final AdInfoEntity savedAd, String url){
        AdLogger.info("url:" + url);

        ImageLoader.getInstance(mContext).displayImage(mSplashView.adImageView, url, new ImageLoadCallback() {

            @Override
            public void onImageSuccess(String imgUrl, ImageView iv, Bitmap bitmap) {

                // Later pictures land here with isShowing already true, so the countdown and first
                // switch are scheduled only once.
                if(!isShowing) {
                    isShowing = true;
                    openTime = System.currentTimeMillis();
                    //显示成功，统计时间
                    mHandler.sendEmptyMessage(showTime);
                    mHandler.sendEmptyMessageDelayed(perShowTime, perShowTime);
                    if (mListener != null) {
                        mListener.onAdOpened(true);
                    }
                }

                if (null != mSplashView) {
                    mSplashView.setFocusable(true);
                    mSplashView.requestFocus();
                }
            }

            @Override
            public void onFail(int code, String msg) {
                //显示失败，直接步入下一个界面

                if (!isShowing) {

                    if (mListener != null) {
                        mListener.onAdError(code, msg);
                    }
                    AdInfoStore.getInstance(mContext).saveAdInfo(savedAd);
                    // NO_ADD_MESSAGE (-1) never equals perShowTime, which is positive here, so the
                    // handler reaches onClear.
                    mHandler.sendEmptyMessage(NO_ADD_MESSAGE);
                    if (mListener != null) {
                        mListener.onAdOpened(false);
                    }
                }
            }

        });

    }


    @Override
    public void open(boolean isAutoRemove) {
        this.isAutoRemove = isAutoRemove;

        mSplashView = new SplashAdView(mContext);
        mSplashView.setAdVisibleListener(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mSplashView.setLayoutParams(params);
        mRootView.addView(mSplashView);


        // Blocking descendants keeps focus on the splash view itself, which is where this
        // OnKeyListener receives keys.
        mSplashView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mSplashView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // 刚打开的1.5秒内吞掉所有按键
                if (System.currentTimeMillis() - openTime < 1500) {
                    return true;
                }

                // Back and OK/Enter are consumed on both down and up, though callbacks fire only
                // on ACTION_UP. Other keys return false and pass on.
                boolean result = true;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (null != mListener) {
                        if (KeyEvent.ACTION_UP == event.getAction()) {
                            mListener.onAdBackPressed();
                        }
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                        || keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Without a listener or an ad id, OK/Enter is still consumed but does nothing.
                    if (null != mListener && !TextUtils.isEmpty(adId)) {
                        if (KeyEvent.ACTION_UP == event.getAction()) {

                            AdInfoEntity savedAd = AdInfoStore.getInstance(mContext).getAdInfoById(adId);
                            // A non-clickable ad consumes the key and stays up until the countdown
                            // ends.
                            if (savedAd == null || savedAd.getClickable() != 1) {
                                return result;
                            }
                            if (!TextUtils.isEmpty(savedAd.getClickparams())) {
                                mListener.onAdOkPressed(savedAd.getClickparams());
                            }
                            // Clicks are counted, reported and allowed to close the ad only when
                            // openClickParams returns true.
                            if (CommonUtils.openClickParams(mContext, savedAd.getClickparams())) {
                                if (savedAd.getIsopenadmaster() == 1) {
                                    AdManager.getInstance(mContext).reportMonitor(AdManager.TYPE_CLICK,
                                            AdManager.PLATFORM_ADMASTER, savedAd.getAdmasterclickurl());
                                }
                                if (savedAd.getIsopenmiaozheng() == 1) {
                                    AdManager.getInstance(mContext).reportMonitor(AdManager.TYPE_CLICK,
                                            AdManager.PLATFORM_MIAOZHEN, savedAd.getMiaozhengclickurl());
                                }
                                savedAd.setClicktimes(savedAd.getClicktimes() + 1);
                                AdInfoStore.getInstance(mContext).saveOrUpdate(savedAd);

                                // The view is removed right away, and message 0 then runs the
                                // normal close path: close callback, exposure, show count and
                                // stats.
                                mRootView.removeView(mSplashView);
                                mHandler.sendEmptyMessage(0);
                            }
                        }
                    }//=========判断监听========
                } else {
                    result = false;
                }
                return result;
            }
        });

        // Read before the fetch below, so ads fetched now appear only on a later open.
        AdInfoEntity savedAd = AdInfoStore.getInstance(mContext).getSavedAd();

        //网络请求获取最新广告信息
        getJsonFromNet();
        if (null == savedAd) {
            // With no ad, perShowTime is still 0 and -1 differs from it, so the handler reaches
            // onClear.
            mHandler.sendEmptyMessage(NO_ADD_MESSAGE);
            if (mListener != null) {//没有广告信息，直接结束
                mListener.onAdOpened(false);
            }
        } else {//有广告信息，先展示图片
            mSplashView.setAdTagVisible(savedAd.getIscloseadtag() == 1);
            adId = savedAd.getAdId();
            // An ad without seconds (0) keeps the default, as a perShowTime of 0 would take the
            // countdown's 0 for a picture switch and the splash would never close.
            showTime = savedAd.getSeconds() > 0 ? savedAd.getSeconds() : showTime;
            // Splits the comma-joined list that getJsonFromNet stores.
            picArr = savedAd.getAdImageUrl().split(",");
            picNum = picArr.length;
            // Integer milliseconds per picture. For example, 4 seconds and 3 pictures give 1333,
            // so the last switch is due at 3999 ms, just before the close at 4000.
            perShowTime = showTime*1000 / picNum;
            AdLogger.debug("picNum:" + picNum +",perShowTime:"+perShowTime);
            // The post-increment leaves picIndex pointing at the next picture for the handler.
            loadImage(savedAd, picArr[picIndex++]);
        }
    }

    @Override
    public void open() {
        // Without an argument, the view is cleared automatically when the countdown ends.
        open(true);
    }

    @Override
    public void getJsonFromNet() {
        Map<String, String> params = new HashMap<>();
        AdManager.getInstance(mContext).fillCommonParams(params);
        params.put("adtype", "1");

        AdManager.getInstance(mContext).postRequest(ApiUrls.AD_LIST_URL, ParamsEncoder.encode(params), new AdCallback() {
            @Override
            public void onFail(int code, String msg) {
                // Only error code 2 carrying the app-key-missing message clears every stored ad;
                // any failure is still passed to onAdError.
                if (code == 2) {
                	if (!TextUtils.isEmpty(msg) && AdConfig.APPKEY_NOT_EXIST_MSG.equals(msg)) {
                		AdInfoStore.getInstance(mContext).clearAdInfos();
                    }//if
                }//if
                
            	AdLogger.debug("onfail: code:" + code + ",msg:" + msg);
                if (mListener != null) {
                    mListener.onAdError(code, msg);
                }
            }

            @Override
            public void onSuccess(String url, String msg) {
                AdLogger.debug("rawJson:" + msg);
                try {
                    JSONObject rootObj = new JSONObject(msg);
                    // optJSONArray yields null when "ads" is missing, which the loop condition
                    // treats as no ads.
                    JSONArray adsArray = rootObj.optJSONArray("ads");
                    // Each returned ad is merged into any stored entity with the same adid, so
                    // show and click counts carry over. A response without ads stores nothing.
                    for (int i = 0; adsArray != null && i < adsArray.length(); i++) {
                        JSONObject jsonAd = (JSONObject) adsArray.get(i);
                        String adId = jsonAd.optString("adid");
                        AdInfoEntity savedInfo = AdInfoStore.getInstance(mContext).getAdInfoById(adId);
                        if (savedInfo == null) {
                            savedInfo = new AdInfoEntity();
                        }
                        savedInfo.setAdId(adId);
                        AdLogger.debug("adid:" + adId);

                        JSONArray imageArray = jsonAd.optJSONArray("adimageurl");

                        //解析图片地址数组
                        StringBuffer sb = new StringBuffer();
                        // Joins the image array with commas, so ["a.jpg","b.jpg"] becomes
                        // "a.jpg,b.jpg" for open to split again.
                        if(imageArray != null && imageArray.length() > 0){
                            for(int j = 0; j < imageArray.length(); j++) {
                                sb.append((String) imageArray.get(j));
                                if(j+1 != imageArray.length()){
                                    sb.append(",");
                                }
                            }
                        }
                        savedInfo.setAdImageUrl(sb.toString());

                        savedInfo.setSeconds(jsonAd.optInt("seconds"));
                        savedInfo.setAdmasterurl(jsonAd.optString("admasterurl"));
                        savedInfo.setType(1);
                        // The response field "isshowad" is stored as the value open compares with
                        // 1 to show the ad tag.
                        savedInfo.setIscloseadtag(jsonAd.optInt("isshowad"));
                        savedInfo.setMd5(jsonAd.optString("md5"));
                        savedInfo.setOpendate(jsonAd.optString("opendate"));
                        savedInfo.setClosedate(jsonAd.optString("closedate"));
                        savedInfo.setCtime("" + System.currentTimeMillis());
                        savedInfo.setAdmasterclickurl(jsonAd.optString("admasterclickurl"));
                        savedInfo.setClickable(jsonAd.optInt("clickable"));
                        savedInfo.setIsopenadmaster(jsonAd.optInt("isopenadmaster"));
                        savedInfo.setClickparams(jsonAd.optString("clickparams"));
                        savedInfo.setMiaozhengurl(jsonAd.optString("miaozhengurl"));
                        savedInfo.setMiaozhengclickurl(jsonAd.optString("miaozhengclickurl"));
                        savedInfo.setIsopenmiaozheng(jsonAd.optInt("isopenmiaozheng"));

                        // Saved before preloading, since preloadAdImages is given only the ad id.
                        AdInfoStore.getInstance(mContext).saveOrUpdate(savedInfo);


                        ImageLoader.getInstance(mContext).preloadAdImages(mContext, savedInfo.getAdId());
                    }//for

                } catch (JSONException e) {
                    // Ads stored before the failing element stay stored; the rest of the list is
                    // skipped.
                    if (mListener != null) {
                        mListener.onAdError(AdConfig.CODE_JSON_ERROR, e.getMessage());
                    }
                    e.printStackTrace();
                }//try
            }//onSuccess
        });
    }


    /**
     * Taking focus on each call keeps the splash receiving keys while callers poll this.
     */
    public boolean isShowing() {
        if (null != mSplashView) {
            mSplashView.setFocusable(true);
            mSplashView.requestFocus();
        }
        return isShowing;
    }

    @Override
    void onClear() {
        // Releases the shared ImageLoader as well as this view.
        mRootView.removeView(mSplashView);
        mSplashView.clear();
        ImageLoader.getInstance(mContext).release();
    }

    @Override
    public void postDatatoNet() {
        // Called from the handler only after savedAd was found and saved, so the entity is
        // expected in the store.
        final AdInfoEntity entity = AdInfoStore.getInstance(mContext).getAdInfoById(adId);

        Map<String, String> paramMap = new HashMap<String, String>();
        AdManager.getInstance(mContext).fillCommonParams(paramMap);

        paramMap.put("adid", entity.getAdId());
        paramMap.put("showtimes", entity.getShowTimes() + "");
        paramMap.put("clicktimes", entity.getClicktimes() + "");
        paramMap.put("adtype", entity.getType() + "");


        AdManager.getInstance(mContext).postRequest(ApiUrls.AD_STATS_URL, ParamsEncoder.encode(paramMap), new AdCallback() {
            @Override
            public void onFail(int code, String msg) {
                // Code 2 with the app-key message clears every stored ad; any other code saves the
                // entity again so its counts stay for the next report.
                if (code == 2) {
                    if (!TextUtils.isEmpty(msg) && AdConfig.APPKEY_NOT_EXIST_MSG.equals(msg)) {
                        AdInfoStore.getInstance(mContext).clearAdInfos();
                    }//if
                } else {//保存数据
                    AdInfoStore.getInstance(mContext).saveOrUpdate(entity);
                }
                AdLogger.debug("postDatatoNet failcode:" + code + ",msg:" + msg);
            }

            @Override
            public void onSuccess(String url, String msg) {
                AdLogger.debug("postDatatoNet success" + msg);
                try {
                    JSONObject rootObject = new JSONObject(msg);
                    String state = rootObject.optString("msg");
                    // "available" means the counts were taken and the ad stays, so both counters
                    // go back to 0.
                    if (!TextUtils.isEmpty(state) && state.equals("available")) {
                        entity.setShowTimes(0);
                        entity.setClicktimes(0);
                        AdInfoStore.getInstance(mContext).saveOrUpdate(entity);
                    } else {
                        // Any other state stores the entity through saveAdInfo and deletes its
                        // cached pictures.
                        AdInfoStore.getInstance(mContext).saveAdInfo(entity);

                        ImageLoader.getInstance(mContext).deleteImages(entity.getAdImageUrl());

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Must be set before open, because every callback is skipped while this is null.
     */
    public void setmListener(AdListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public void onVisibleListener(View view, int visibility) {
        AdLogger.debug("visibility :"+ visibility);
        if (null != mSplashView) {
            mSplashView.setFocusable(true);
            mSplashView.requestFocus();
        }
    }

}

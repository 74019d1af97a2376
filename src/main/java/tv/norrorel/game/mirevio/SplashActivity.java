/*
 * Shows a splash ad at launch, then hands off to the CrazyStar activity. Analytics is initialized
 * here in debug mode, and each resume and pause is reported to it. The ad listener starts the game
 * when the ad fails to open or is closed; an error alone is only logged.
 */
package tv.norrorel.game.mirevio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dalsaria.ad.AdSystem;
import com.dalsaria.ad.listener.AdListener;
import com.dalsaria.ad.type.SplashAd;
import com.umeng.analytics.game.UMGameAgent;

public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UMGameAgent.setDebugMode(true);
        UMGameAgent.init(this);

        SplashAd splashAd = new SplashAd(this);//传递当前Activity引用
        splashAd.setmListener(new AdListener() {
            @Override
            public void onAdOpened(boolean isSuccess) {
                //开机广告打开结果回调
                Log.e("test","是否成功打开:\t" + isSuccess);
                // A failed open never produces a close callback, so the game must be started here
                // as well.
                if (!isSuccess) {
                    SplashActivity.this.finish();
                    SplashActivity.this.startActivity(new Intent(SplashActivity.this, CrazyStar.class));
                }
            }

            @Override
            public void onAdError(int errorCode, String msg) {
                //开机广告错误回调
                Log.e("test","打开错误:\t" + msg);
            }

            @Override
            public void onAdCloseed() {
                //开机广告关闭回调
                SplashActivity.this.finish();
                SplashActivity.this.startActivity(new Intent(SplashActivity.this, CrazyStar.class));
            }

            @Override
            public void onAdBackPressed() {
                Log.e("test", "返回键");
            }

            @Override
            public void onAdOkPressed(String params) {
                Log.e("test", "点击");
                // Passes the ad's params to AdSystem so it can launch the target the ad points to.
                AdSystem.launchApp(SplashActivity.this, params);
            }
        });
        // Passing false shows the ad; the listener above must be set before this call to receive
        // its callbacks.
        splashAd.open(false);//展示开机广告
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume and pause calls must pair up so analytics can measure time on this screen.
        UMGameAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        UMGameAgent.onPause(this);
    }
}

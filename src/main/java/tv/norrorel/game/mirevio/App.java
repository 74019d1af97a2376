/*
 * Initializes the ad system once per process, passing an app key, secret and channel name, before
 * any activity starts.
 */
package tv.norrorel.game.mirevio;

import android.app.Application;

import com.dalsaria.ad.AdSystem;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AdSystem.getInstance(this).init(
                "YOUR_AD_APP_KEY",
                "YOUR_AD_APP_SECRET",
                "当贝");
    }
}

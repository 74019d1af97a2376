package tv.norrorel.game.mirevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static tv.norrorel.game.mirevio.Host.idleFor;
import static tv.norrorel.game.mirevio.Host.logs;
import static tv.norrorel.game.mirevio.Host.until;

import android.app.Application;

import com.dalsaria.ad.AdConfig;
import com.dalsaria.ad.AdManager;
import com.dalsaria.ad.AdSystem;
import com.dalsaria.ad.utils.SpUtils;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** What App's start sets going, with the ad server up, and the monitor reports. */
@RunWith(RobolectricTestRunner.class)
public class AdSystemTest {

    @ClassRule
    public static final Host.Served served = new Host.Served("\"admasterswitch\": 1", "\"admasterswitch\": 2");

    @Test
    public void startFetchesSwitchesAndUploadsDeviceInfoOnce() {
        assertTrue(new File(AdConfig.imageCachePath).isDirectory());
        assertTrue(new File(AdConfig.videoCachePath).isDirectory());

        // a report before the config has arrived turns both monitors on
        AdManager manager = AdManager.getInstance(RuntimeEnvironment.getApplication());
        manager.reportMonitor(AdManager.TYPE_EXPOSE, AdManager.PLATFORM_ADMASTER,
                "http://admaster.example/early");
        assertTrue(logs("AdmasterSdk").contains("onExpose http://admaster.example/early"));

        // then the switches follow the server: miaozhen on (1), admaster off (2)
        until(() -> served.server.hits("/api/config") == 1 && !AdConfig.admasterEnabled);
        assertTrue(AdConfig.miaozhenEnabled);
        manager.reportMonitor(AdManager.TYPE_EXPOSE, AdManager.PLATFORM_ADMASTER,
                "http://admaster.example/late");
        manager.reportMonitor(AdManager.TYPE_CLICK, AdManager.PLATFORM_ADMASTER,
                "http://admaster.example/click");
        manager.reportMonitor(AdManager.TYPE_CLICK, AdManager.PLATFORM_MIAOZHEN,
                "http://miaozhen.example/click");
        // With admaster off, its exposes and clicks are dropped; miaozhen's click still goes out.
        assertFalse(logs("AdmasterSdk").contains("onExpose http://admaster.example/late"));
        assertFalse(logs("AdmasterSdk").contains("onClick http://admaster.example/click"));
        assertTrue(logs("MZMonitor").contains("adTrack http://miaozhen.example/click"));

        // the device info goes up 3 s after the start, and after one success not again
        idleFor(2900);
        // At 2.9 s nothing has gone up yet; the next 100 ms brings the upload.
        assertEquals(0, served.server.hits("/api/deviceinfo"));
        idleFor(100);
        until(() -> served.server.hits("/api/deviceinfo") == 1);
        // The success is kept in shared preferences under deviceinfouploadtag.
        until(() -> (Boolean) SpUtils.get(RuntimeEnvironment.getApplication(), "deviceinfouploadtag", false));
        // This is a second init with that flag set. After 3 s more and a pause for threads, there
        // is still one upload.
        AdSystem.getInstance((Application) RuntimeEnvironment.getApplication())
                .init("YOUR_AD_APP_KEY", "YOUR_AD_APP_SECRET");
        idleFor(3000);
        Host.sleep(300);
        idleFor(100);
        assertEquals(1, served.server.hits("/api/deviceinfo"));
    }
}

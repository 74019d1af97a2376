package tv.norrorel.game.mirevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.norrorel.game.mirevio.Host.idleFor;
import static tv.norrorel.game.mirevio.Host.logs;
import static tv.norrorel.game.mirevio.Host.press;
import static tv.norrorel.game.mirevio.Host.texts;
import static tv.norrorel.game.mirevio.Host.until;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.dalsaria.ad.AdConfig;
import com.dalsaria.ad.AdInfoStore;
import com.dalsaria.ad.AdSystem;
import com.dalsaria.ad.core.Md5Utils;
import com.dalsaria.ad.view.SplashAdView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

/** The splash ad, from SplashActivity as Android launches it. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @ClassRule
    public static final Host.Served served = new Host.Served();

    private static File skyImage() {
        // Cached images are named by the MD5 of their URL inside imageCachePath.
        return new File(AdConfig.imageCachePath, Md5Utils.md5("http://ad.dalsaria.example/images/star-sky.png"));
    }

    private static SplashActivity launch() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private static String started(SplashActivity splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static SplashAdView adView(SplashActivity splash) {
        ViewGroup content = splash.findViewById(android.R.id.content);
        // While the ad shows, it is content's first child.
        return (SplashAdView) content.getChildAt(0);
    }

    /** Until the closed ad's counts are posted once and the stats answer "available" reset them. */
    private static void untilCountsPosted() {
        until(() -> served.server.hits("/api/adstats") == 1
                && AdInfoStore.getAdInfoById("1001").getShowTimes() == 0
                && AdInfoStore.getAdInfoById("1001").getClicktimes() == 0);
    }

    /** A launch with no stored ad: straight on to the game, the ad stored for the next launch. */
    private static void launchWithoutStoredAd() {
        AdInfoStore.clearAdInfos();
        SplashActivity splash = launch();
        assertEquals(CrazyStar.class.getName(), started(splash));
        assertTrue(splash.isFinishing());
        // The fetch runs in the background; by the time the saved ad is there, the image is
        // already cached.
        until(() -> AdInfoStore.getInstance(splash).getSavedAd() != null);
        assertTrue(skyImage().exists());
    }

    @Test
    public void showsTheStoredAdOnTheNextLaunch() throws Exception {
        // A fresh server with the shipped data.
        served.restart();
        launchWithoutStoredAd();

        SplashActivity splash = launch();
        // idleFor(0) runs what the launch posted: 4 seconds left and the ad tag.
        idleFor(0);
        assertEquals(Arrays.asList("4秒", "广告"), texts(adView(splash)));
        Drawable first = adView(splash).adImageView.getDrawable();
        idleFor(1000);
        assertEquals(Arrays.asList("3秒", "广告"), texts(adView(splash)));
        // By 2.1 s in, the picture has changed.
        idleFor(1100);
        assertNotSame(first, adView(splash).adImageView.getDrawable());
        assertNull(started(splash));
        // At 4.1 s the 4 s show is over and the game is started.
        idleFor(2000);
        assertEquals(CrazyStar.class.getName(), started(splash));
        assertTrue(logs("AdmasterSdk").contains("onExpose http://admaster.example/expose/1001"));
        assertTrue(logs("MZMonitor").contains("adTrack http://miaozhen.example/expose/1001"));
        // One show is counted until the stats answer resets it.
        assertEquals(1, AdInfoStore.getAdInfoById("1001").getShowTimes());
        // the stats endpoint answers "available": the counts start again
        until(() -> AdInfoStore.getAdInfoById("1001").getShowTimes() == 0);
        assertEquals(1, served.server.hits("/api/adstats"));
    }

    @Test
    public void okOpensTheClickTargetOfAClickableAdOnly() throws Exception {
        served.restart();
        launchWithoutStoredAd();

        SplashActivity splash = launch();
        // OK at once opens nothing; after 1.6 s of real time it opens the ad's target.
        press(splash, KeyEvent.KEYCODE_DPAD_CENTER);
        assertNull(started(splash));
        Host.sleep(1600);
        // Back is logged under test and the splash carries on.
        press(splash, KeyEvent.KEYCODE_BACK);
        assertTrue(logs("test").contains("返回键"));
        press(splash, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent target = shadowOf(splash).getNextStartedActivity();
        assertEquals(CrazyStar.class.getName(), target.getComponent().getClassName());
        // Each name:value piece of params becomes a string extra.
        assertEquals("2", target.getStringExtra("level"));
        assertEquals("star", target.getStringExtra("mode"));
        assertEquals("http://ad.dalsaria.example/star", target.getStringExtra("page"));
        assertEquals(1, AdInfoStore.getAdInfoById("1001").getClicktimes());
        assertTrue(logs("AdmasterSdk").contains("onClick http://admaster.example/click/1001"));
        assertTrue(logs("MZMonitor").contains("adTrack http://miaozhen.example/click/1001"));
        // The click removes the ad view; the game still follows.
        assertFalse(adView(splash) instanceof SplashAdView);
        idleFor(0);
        assertEquals(CrazyStar.class.getName(), started(splash));
        untilCountsPosted();
        // the picture switch still pending at the click opens nothing again
        idleFor(7000);
        assertNull(started(splash));

        // a target in another app, and params pieces with no colon (no extra) or no value
        PackageInfo other = new PackageInfo();
        other.packageName = "tv.norrorel.other";
        // The other app is installed here before its ad is served.
        shadowOf(splash.getPackageManager()).installPackage(other);
        // The pairs change the target's package and class, and give params one piece without a
        // colon and one with an empty value.
        served.restart("packageName:tv.norrorel.game.mirevio,", "packageName:tv.norrorel.other,",
                "game.mirevio.CrazyStar", "other.Main", "mode:star", "mode:star;demo;note:");
        launchWithoutStoredAd();
        splash = launch();
        Host.sleep(1600);
        press(splash, KeyEvent.KEYCODE_DPAD_CENTER);
        target = shadowOf(splash).getNextStartedActivity();
        assertEquals("tv.norrorel.other/.Main", target.getComponent().flattenToShortString());
        assertEquals("star", target.getStringExtra("mode"));
        assertFalse(target.hasExtra("demo"));
        assertEquals("", target.getStringExtra("note"));
        idleFor(0);
        assertEquals(CrazyStar.class.getName(), started(splash));
        untilCountsPosted();

        // the same ad, served as not clickable
        served.restart("\"clickable\": 1", "\"clickable\": 0");
        launchWithoutStoredAd();
        splash = launch();
        Host.sleep(1600);
        press(splash, KeyEvent.KEYCODE_DPAD_CENTER);
        // Not clickable: OK opens nothing and no click is counted.
        assertNull(started(splash));
        assertEquals(0, AdInfoStore.getAdInfoById("1001").getClicktimes());
    }

    @Test
    public void followsTheServersAnswersAndFailures() throws Exception {
        // the list can't be had, then the stats post gets "appkey not exist": the ads stay cleared
        served.restart();
        launchWithoutStoredAd();
        // The list fetch fails and the error is logged under test.
        served.server.stop();
        launch();
        until(() -> logs("test").stream().anyMatch(m -> m.startsWith("打开错误")));
        served.restart("YOUR_AD_APP_KEY", "ANOTHER_APP_KEY");
        // 4.5 s plays the show out, then its counts are posted.
        idleFor(4500);
        until(() -> served.server.hits("/api/adstats") == 1);
        until(() -> AdInfoStore.getAdInfoById("1001") == null);

        served.restart();
        launchWithoutStoredAd();

        // the ad is no longer listed: the stats endpoint answers another state, the images go
        served.restart("\"1001\"", "\"1002\"", "star-sky.png", "star-sky.jpg");
        launch();
        idleFor(4500);
        until(() -> served.server.hits("/api/adstats") == 1 && !skyImage().exists());

        // its picture can't be had now: straight on to the game
        served.server.stop();
        SplashActivity splash = launch();
        until(splash::isFinishing);
        assertEquals(CrazyStar.class.getName(), started(splash));

        // "appkey not exist": the stored ads are cleared
        served.restart("YOUR_AD_APP_KEY", "ANOTHER_APP_KEY");
        // The ad is still stored before this launch.
        assertNotNull(AdInfoStore.getAdInfoById("1001"));
        launch();
        until(() -> AdInfoStore.getAdInfoById("1001") == null);
    }

    @Test
    public void endsTheSplashWhateverTheAdDataSays() throws Exception {
        // the fetch during the show leaves the ad one picture: the show keeps to its own pictures
        served.restart();
        launchWithoutStoredAd();
        served.restart("\"http://ad.dalsaria.example/images/star-sky.png\",", "");
        SplashActivity splash = launch();
        // Waits until the stored ad has a single picture URL, meaning the fetch during the show
        // has landed.
        until(() -> !AdInfoStore.getAdInfoById("1001").getAdImageUrl().contains(","));
        // The show still ends 4.5 s in.
        idleFor(4500);
        assertEquals(CrazyStar.class.getName(), started(splash));
        untilCountsPosted();

        // an ad served without seconds is shown for the default 6 s
        served.restart("\"seconds\": 4,", "");
        launchWithoutStoredAd();
        splash = launch();
        // 6.1 s covers the 6 s default.
        idleFor(6100);
        assertEquals(CrazyStar.class.getName(), started(splash));

        // no ads listed at all: the answer is taken without a fault
        served.restart("\"ads\"", "\"noads\"");
        // Logging is turned on to see the raw answer, then off again for what follows.
        AdSystem.setLogState(true);
        launch();
        until(() -> logs("AdSystem").stream().anyMatch(m -> m.startsWith("rawJson:")));
        AdSystem.setLogState(false);
    }
}

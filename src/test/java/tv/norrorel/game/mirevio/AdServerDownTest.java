package tv.norrorel.game.mirevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static tv.norrorel.game.mirevio.Host.idleFor;
import static tv.norrorel.game.mirevio.Host.logs;
import static tv.norrorel.game.mirevio.Host.until;

import com.dalsaria.ad.AdConfig;
import com.dalsaria.ad.AdSystem;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

/** App's start with the ad server down: the config is retried after 6 s, then the monitors go on. */
@RunWith(RobolectricTestRunner.class)
public class AdServerDownTest {

    @BeforeClass
    public static void proxyToAClosedPort() throws Exception {
        // Port 0 binds a free port, which is closed again on leaving the block, so the proxy
        // points where nothing listens.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
    }

    @Test
    public void configRetriesThenTurnsMonitorsOnLocally() {
        assertTrue(logs("AdSystem").isEmpty());
        AdSystem.setLogState(true);

        until(() -> logs("AdSystem").stream().filter(m -> m.startsWith("code:")).count() == 1);
        // After 5.9 s of looper time and a pause for the app's threads there is still one request;
        // the retry comes at 6 s.
        idleFor(5900);
        Host.sleep(300);
        idleFor(0);
        assertEquals(1, logs("AdSystem").stream().filter(m -> m.startsWith("code:")).count());
        idleFor(100);
        until(() -> logs("AdSystem").stream().filter(m -> m.startsWith("code:")).count() == 2);
        assertFalse(AdConfig.monitorInitialized);

        // Another 6 s without a config turns both monitors on.
        idleFor(6000);
        assertTrue(AdConfig.monitorInitialized);
        assertTrue(AdConfig.miaozhenEnabled && AdConfig.admasterEnabled);
        assertTrue(logs("MZMonitor").contains("retryCachedRequests"));
        assertTrue(logs("AdmasterSdk").contains("init "));
    }
}

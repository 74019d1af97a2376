package tv.norrorel.game.mirevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static tv.norrorel.game.mirevio.Host.until;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dalsaria.ad.AdInfoStore;
import com.dalsaria.ad.AdManager;
import com.dalsaria.ad.AdSystem;
import com.dalsaria.ad.bitmap.core.DbTableUtils;
import com.dalsaria.ad.entity.AdInfoEntity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The ad store, and ad videos fetched into it. */
@RunWith(RobolectricTestRunner.class)
public class AdInfoStoreTest {

    @ClassRule
    public static final Host.Served served = new Host.Served();

    /**
     * Open and close times are epoch milliseconds kept as strings, offset from now. For example,
     * -1000 and 60000 mean opened a second ago and closing in a minute.
     */
    private static AdInfoEntity ad(String id, long opensIn, long closesIn, String ctime) {
        long now = System.currentTimeMillis();
        AdInfoEntity ad = new AdInfoEntity();
        ad.setAdId(id);
        ad.setAdImageUrl("http://ad.dalsaria.example/images/" + id + ".png");
        ad.setOpendate("" + (now + opensIn));
        ad.setClosedate("" + (now + closesIn));
        ad.setCtime(ctime);
        return ad;
    }

    @Test
    public void storesAdsAndUpgradesAVersionOneDatabase() {
        Context context = AdSystem.getInstance(null).context;
        // A version 1 database holding one row; once the store has opened it, that row is not
        // found.
        context.deleteDatabase("DBadblib.db");
        SQLiteDatabase old = context.openOrCreateDatabase("DBadblib.db", 0, null);
        old.execSQL("CREATE TABLE " + DbTableUtils.getTableName(AdInfoEntity.class) + " (adId TEXT)");
        old.execSQL("INSERT INTO " + DbTableUtils.getTableName(AdInfoEntity.class) + " VALUES ('old')");
        old.setVersion(1);
        old.close();
        AdSystem.getInstance(null).init("YOUR_AD_APP_KEY", "YOUR_AD_APP_SECRET");
        AdInfoStore store = AdInfoStore.getInstance(context);
        assertNull(AdInfoStore.getAdInfoById("old"));

        AdInfoEntity a = ad("a", -1000, 60000, "1");
        store.saveOrUpdate(a);
        assertNotNull(AdInfoStore.getAdInfoById("a"));
        // The ad is stored but not marked saved, so there is no saved ad yet.
        assertNull(store.getSavedAd());
        AdInfoEntity noImage = ad("n", -1000, 60000, "1");
        noImage.setAdImageUrl("");
        store.saveOrUpdate(noImage);
        // An ad with an empty image URL is not stored.
        assertNull(AdInfoStore.getAdInfoById("n"));

        a = AdInfoStore.getAdInfoById("a");
        a.setIsSave(1);
        store.saveOrUpdate(a);
        assertEquals("a", store.getSavedAd().getAdId());
        AdInfoEntity later = ad("b", 60000, 120000, "2");
        later.setIsSave(1);
        store.saveOrUpdate(later);
        // b is saved but opens in a minute, so a stays the saved ad.
        assertEquals("a", store.getSavedAd().getAdId());
        later = AdInfoStore.getAdInfoById("b");
        // With b open too, b is the one returned.
        later.setOpendate("0");
        AdInfoStore.saveAdInfo(later);
        assertEquals("b", store.getSavedAd().getAdId());

        AdInfoStore.deleteAdInfoById("b");
        assertNull(AdInfoStore.getAdInfoById("b"));
        assertEquals("a", store.getSavedAd().getAdId());
        AdInfoStore.clearAdInfos();
        assertNull(AdInfoStore.getAdInfoById("a"));
    }

    @Test
    public void downloadsAVideoOnceAndClearsTheFlagOnFailure() {
        Context context = AdSystem.getInstance(null).context;
        AdInfoStore store = AdInfoStore.getInstance(context);
        AdManager manager = AdManager.getInstance(context);
        store.saveOrUpdate(ad("v", -1000, 60000, "3"));
        store.saveOrUpdate(ad("w", -1000, 60000, "4"));

        String url = "http://ad.dalsaria.example/videos/intro.mp4";
        String path = AdManager.getVideoFilePath(url);
        manager.downloadVideo(context, url, path, AdInfoStore.getAdInfoById("v"));
        assertEquals(1, AdInfoStore.getAdInfoById("v").getIsDownloading());
        // A second call while v is downloading makes no second request: the server counts one hit.
        manager.downloadVideo(context, url, path, AdInfoStore.getAdInfoById("v"));
        until(() -> AdInfoStore.getAdInfoById("v").getIsDownloadVideo() == 1);
        assertEquals(0, AdInfoStore.getAdInfoById("v").getIsDownloading());
        assertEquals(1, served.server.hits("/videos/intro.mp4"));
        assertEquals(2048, new File(path).length());
        assertEquals("v", store.getDownloadedVideoAd().getAdId());

        String missing = "http://ad.dalsaria.example/missing.mp4";
        manager.downloadVideo(context, missing, AdManager.getVideoFilePath(missing),
                AdInfoStore.getAdInfoById("w"));
        // A failed fetch sets the downloading flag back to 0 and leaves the downloaded flag at 0.
        until(() -> AdInfoStore.getAdInfoById("w").getIsDownloading() == 0);
        assertEquals(0, AdInfoStore.getAdInfoById("w").getIsDownloadVideo());
    }
}

/*
 * Stores ad records in a local SQLite database and picks the ad to show. The constructor opens the
 * database into a static field that every static method then uses, so getInstance or init must run
 * before any of them. saveOrUpdate inserts or updates by adId, and the download code flags rows.
 * getSavedAd and getDownloadedVideoAd return the newest flagged row whose open-to-close window
 * contains the current time.
 */
package com.dalsaria.ad;

import android.content.Context;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.dalsaria.ad.core.DatabaseHelper;
import com.dalsaria.ad.entity.AdInfoEntity;
import com.dalsaria.ad.utils.AdLogger;

import java.util.List;

public class AdInfoStore {

    private static AdInfoStore instance;
    private static DatabaseHelper database;
    private static Context context;

    private AdInfoStore(Context mContext) {
        // An upgrade drops the ad table through the callback.
        database = DatabaseHelper.create(mContext, AdConfig.DB_NAME, AdConfig.logEnabled,
                AdConfig.DB_VERSION, new DropAdInfoTableCallback());
    }

    public static AdInfoStore getInstance(Context mContext) {
        if (instance == null) {
            synchronized (AdInfoStore.class) {
                if (instance == null) {
                    instance = new AdInfoStore(mContext);
                }
            }
        }

        return instance;
    }

    // 判断当前时间是否在某个时间范围内
    private static boolean isWithinPeriod(long startTime, long endTime) {

        // Both ends are inclusive: with start 1000 and end 2000, a current time of exactly 2000
        // still counts as inside.
        long ctime = System.currentTimeMillis();
        AdLogger.debug("starttime:" + startTime + ",ctime:" + ctime + ",endtime:" + endTime);
        return ctime >= startTime && ctime <= endTime;
    }

    public static void init(Context mContext) {
        // Unlike getInstance, this always builds a new instance and reopens the static database,
        // whatever existed before.
        instance = new AdInfoStore(mContext);
    }

    // 保存广告信息到数据库
    public static void saveAdInfo(AdInfoEntity entity) {
        database.insert(entity);
    }

    public static AdInfoEntity getAdInfoById(String id) {
        AdInfoEntity info = null;
        if (!TextUtils.isEmpty(id)) {
            // sqlEscapeString quotes the id, so an id like a'b becomes 'a''b' and stays one
            // literal; an empty or null id skips the query and returns null.
            List<AdInfoEntity> infos = database.findAllByWhere(AdInfoEntity.class, " adId="
                    + DatabaseUtils.sqlEscapeString(id));
            // If several rows share an adId, only the first one found is returned.
            if (infos != null && infos.size() > 0) {
                info = infos.get(0);
            }
        }

        return info;
    }

    private synchronized List<AdInfoEntity> getAllAdInfos() {
        return database.findAll(AdInfoEntity.class);
    }

    public static void clearAdInfos() {
        database.deleteAll(AdInfoEntity.class);
    }

    public static void deleteAdInfoById(String id) {
        database.deleteByWhere(AdInfoEntity.class, " adId=" + DatabaseUtils.sqlEscapeString(id));
    }

    private static List<AdInfoEntity> getShowingAdInfos() {
        return database.findAllByWhere(AdInfoEntity.class, " isShow=\"1\"");
    }

    public final synchronized void saveOrUpdate(AdInfoEntity adInfo) {
        AdInfoEntity existedAdInfo = getAdInfoById(adInfo.getAdId());

        // A record with an empty image URL is dropped silently: it is neither saved nor updated,
        // even when a row with its id exists.
        if (TextUtils.isEmpty(adInfo.getAdImageUrl()))
            return;

        // An adId with no row is saved as new; otherwise the existing row is updated from this
        // object.
        if (existedAdInfo == null) {
            database.save(adInfo);
            AdLogger.debug("save:" + adInfo.getAdId());
        } else {
            AdLogger.debug("update:" + adInfo.getAdId());
            database.update(adInfo);
        }
    }

    public final AdInfoEntity getSavedAd() {

        try {
            // Rows come newest ctime first, so the first row inside its window wins and later rows
            // are not checked.
            List<AdInfoEntity> infos = database.findAllByWhereOrderBy(AdInfoEntity.class,
                    "isSave=\"1\"", "ctime desc");
            if (infos != null && infos.size() > 0) {
                for (int i = 0; i < infos.size(); i++) {
                    // opendate and closedate must parse as long millisecond times; a parse failure
                    // leaves the loop through the catch and the method returns null, even if a
                    // later row would match.
                    AdInfoEntity entity = infos.get(i);
                    // 是否在某个时间范围内

                    if (isWithinPeriod(Long.parseLong(entity.getOpendate()),
                            Long.parseLong(entity.getClosedate()))) {
                        AdLogger.debug("有广告  adid:" + entity.getAdId());
                        return entity;
                    }
                }
            }
        } catch (Exception e) {
        }
        // null when nothing is flagged, no row is inside its window, or a query or parse fails.
        return null;
    }

    public final AdInfoEntity getDownloadedVideoAd() {
        try {
            // Same selection as getSavedAd, but over rows whose video download finished;
            // VideoDownloadCallback sets isDownloadVideo to 1.
            List<AdInfoEntity> infos = database.findAllByWhereOrderBy(AdInfoEntity.class,
                    "isDownloadVideo=\"1\"", "ctime desc");

            if (infos != null && infos.size() > 0) {
                for (int i = 0; i < infos.size(); i++) {
                    AdInfoEntity entity = infos.get(i);
                    // 是否在某个时间范围内

                    if (isWithinPeriod(Long.parseLong(entity.getOpendate()),
                            Long.parseLong(entity.getClosedate()))) {
                        AdLogger.debug("有广告  adid:" + entity.getAdId());
                        return entity;
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }
}

package com.dalsaria.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dalsaria.ad.callback.ImageLoadCallback;
import com.dalsaria.ad.core.HttpClient;
import com.dalsaria.ad.core.Md5Utils;
import com.dalsaria.ad.entity.AdInfoEntity;
import com.dalsaria.ad.http.HttpResponseCallback;
import com.dalsaria.ad.utils.AdLogger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Ad images: a disk cache under AdConfig.imageCachePath, a file named by the md5 of each URL, and
 * the bitmaps shown so far in memory.
 */
public class ImageLoader {

    /**
     * Replaced by init and made lazily by getInstance; the Context passed to either is not kept.
     */
    private static ImageLoader instance;
    private final HttpClient httpClient = new HttpClient();
    /**
     * Keyed by URL; only release and deleteImages remove entries, so every bitmap shown stays
     * here.
     */
    private final Map<String, Bitmap> memoryCache = new HashMap<>();

    public static void init(Context context) {
        instance = new ImageLoader();
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * The path depends only on the URL, so the same URL always maps to the same 32-character file
     * name.
     */
    private static File getCacheFile(String url) {
        return new File(AdConfig.imageCachePath, Md5Utils.md5(url));
    }

    // 从缓存或网络加载图片并显示
    public void displayImage(final ImageView imageView, final String url,
                             final ImageLoadCallback callback) {
        // A memory or disk hit calls back at once on the calling thread; after a download the
        // callback runs on the main thread.
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            callback.onImageSuccess(url, imageView, bitmap);
            return;
        }
        File file = getCacheFile(url);
        // HttpClient writes to a ".part" file and renames it only when complete, so an existing
        // file here is a whole download.
        if (file.exists()) {
            showFile(imageView, url, file, callback);
            return;
        }
        httpClient.download(url, file.getPath(), new HttpResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                showFile(imageView, url, (File) result, callback);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                callback.onFail(errorNo, strMsg);
            }
        });
    }

    private void showFile(ImageView imageView, String url, File file, ImageLoadCallback callback) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap == null) {
            // Dropping the undecodable file makes the next call download it again instead of
            // failing on it every time.
            file.delete();
            callback.onFail(0, "can't decode " + url);
            return;
        }
        memoryCache.put(url, bitmap);
        imageView.setImageBitmap(bitmap);
        callback.onImageSuccess(url, imageView, bitmap);
    }

    // 预加载广告图片,全部缓存后标记为已保存,下次启动即可展示
    public void preloadAdImages(final Context context, final String adId) {
        AdInfoEntity entity = AdInfoStore.getAdInfoById(adId);
        if (entity == null || TextUtils.isEmpty(entity.getAdImageUrl())) {
            return;
        }
        String[] urls = entity.getAdImageUrl().split(",");
        // One count per URL. Cached files count at once, and a failed download never counts, so
        // isSave stays unset. Example: "a,b" with a cached goes 2 to 1, then b downloads and it
        // reaches 0, setting isSave.
        final AtomicInteger left = new AtomicInteger(urls.length);
        for (final String url : urls) {
            File file = getCacheFile(url);
            if (file.exists()) {
                onImageCached(context, adId, left);
                continue;
            }
            httpClient.download(url, file.getPath(), new HttpResponseCallback() {
                @Override
                public void onSuccess(Object result) {
                    onImageCached(context, adId, left);
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    AdLogger.debug("preload failed: " + url + "," + strMsg);
                }
            });
        }
    }

    private void onImageCached(Context context, String adId, AtomicInteger left) {
        if (left.decrementAndGet() == 0) {
            // Read again from the store so the update starts from its current row, not a copy
            // taken before the downloads.
            AdInfoEntity entity = AdInfoStore.getAdInfoById(adId);
            if (entity != null) {
                entity.setIsSave(1);
                AdInfoStore.getInstance(context).saveOrUpdate(entity);
            }
        }
    }

    // 释放内存中的图片
    public void release() {
        // Disk files stay; only deleteImages removes those.
        memoryCache.clear();
    }

    // 删除这些图片的缓存文件
    public void deleteImages(String urls) {
        if (TextUtils.isEmpty(urls)) {
            return;
        }
        for (String url : urls.split(",")) {
            memoryCache.remove(url);
            getCacheFile(url).delete();
        }
    }
}

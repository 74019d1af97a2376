/*
 * Records the outcome of an ad video download on the stored row. Success clears the downloading
 * mark and sets isDownloadVideo so getDownloadedVideoAd can return the row. Failure only clears
 * the mark, which lets a later downloadVideo call try again.
 */
package com.dalsaria.ad;

import android.content.Context;

import com.dalsaria.ad.entity.AdInfoEntity;
import com.dalsaria.ad.http.HttpResponseCallback;
import com.dalsaria.ad.utils.AdLogger;

final class VideoDownloadCallback extends HttpResponseCallback {
    private final AdInfoEntity entity;
    private final Context context;

    VideoDownloadCallback(AdInfoEntity entity, Context context) {
        this.entity = entity;
        this.context = context;
    }

    @Override
    public final void onSuccess(Object file) {

        AdLogger.debug("download onSuccess: id:" + entity.getAdId());
        if (entity != null) {
            entity.setIsDownloading(0);
            entity.setIsDownloadVideo(1);
            // saveOrUpdate finds the row by adId and updates it.
            AdInfoStore.getInstance(context).saveOrUpdate(entity);
        }

        super.onSuccess(file);
    }

    @Override
    public final void onFailure(Throwable t, int errorNo, String strMsg) {
        AdLogger.debug("download onFailure: t:" + t.getMessage() + ",errorNo:" + errorNo + ",strMsg:" + strMsg);
        entity.setIsDownloading(0);
        AdInfoStore.getInstance(context).saveOrUpdate(entity);

        super.onFailure(t, errorNo, strMsg);
    }
}

package com.dalsaria.ad.entity;

/**
 * One stored ad: a row of the ad table, a column for each field; id is the row key.
 */
public class AdInfoEntity {

    /**
     * Each field is a column of the same name, int as INTEGER and String as TEXT; renaming a field
     * renames its column. findAll uses the implicit no-argument constructor, so keep one if adding
     * others.
     */
    private int id;
    private String adId;
    /**
     * Comma-separated image URLs; ImageLoader caches each under the md5 of its text.
     */
    private String adImageUrl;
    private int seconds;
    private int type;
    private int iscloseadtag;
    private String md5;
    private String opendate;
    private String closedate;
    private String ctime;
    private int clickable;
    private String clickparams;
    private int isopenadmaster;
    private String admasterurl;
    private String admasterclickurl;
    private int isopenmiaozheng;
    private String miaozhengurl;
    private String miaozhengclickurl;
    private int showTimes;
    private int clicktimes;
    private int isDownloadVideo;
    private int isDownloading;
    /**
     * Set to 1 by ImageLoader once every image in adImageUrl is in the disk cache.
     */
    private int isSave;

    /**
     * DatabaseHelper reads and writes the fields directly, not through these getters and setters.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getAdImageUrl() {
        return adImageUrl;
    }

    public void setAdImageUrl(String adImageUrl) {
        this.adImageUrl = adImageUrl;
    }

    public int getSeconds() {
        return seconds;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIscloseadtag() {
        return iscloseadtag;
    }

    public void setIscloseadtag(int iscloseadtag) {
        this.iscloseadtag = iscloseadtag;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getOpendate() {
        return opendate;
    }

    public void setOpendate(String opendate) {
        this.opendate = opendate;
    }

    public String getClosedate() {
        return closedate;
    }

    public void setClosedate(String closedate) {
        this.closedate = closedate;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public int getClickable() {
        return clickable;
    }

    public void setClickable(int clickable) {
        this.clickable = clickable;
    }

    public String getClickparams() {
        return clickparams;
    }

    public void setClickparams(String clickparams) {
        this.clickparams = clickparams;
    }

    public int getIsopenadmaster() {
        return isopenadmaster;
    }

    public void setIsopenadmaster(int isopenadmaster) {
        this.isopenadmaster = isopenadmaster;
    }

    public String getAdmasterurl() {
        return admasterurl;
    }

    public void setAdmasterurl(String admasterurl) {
        this.admasterurl = admasterurl;
    }

    public String getAdmasterclickurl() {
        return admasterclickurl;
    }

    public void setAdmasterclickurl(String admasterclickurl) {
        this.admasterclickurl = admasterclickurl;
    }

    public int getIsopenmiaozheng() {
        return isopenmiaozheng;
    }

    public void setIsopenmiaozheng(int isopenmiaozheng) {
        this.isopenmiaozheng = isopenmiaozheng;
    }

    public String getMiaozhengurl() {
        return miaozhengurl;
    }

    public void setMiaozhengurl(String miaozhengurl) {
        this.miaozhengurl = miaozhengurl;
    }

    public String getMiaozhengclickurl() {
        return miaozhengclickurl;
    }

    public void setMiaozhengclickurl(String miaozhengclickurl) {
        this.miaozhengclickurl = miaozhengclickurl;
    }

    public int getShowTimes() {
        return showTimes;
    }

    public void setShowTimes(int showTimes) {
        this.showTimes = showTimes;
    }

    public int getClicktimes() {
        return clicktimes;
    }

    public void setClicktimes(int clicktimes) {
        this.clicktimes = clicktimes;
    }

    public int getIsDownloadVideo() {
        return isDownloadVideo;
    }

    public void setIsDownloadVideo(int isDownloadVideo) {
        this.isDownloadVideo = isDownloadVideo;
    }

    public int getIsDownloading() {
        return isDownloading;
    }

    public void setIsDownloading(int isDownloading) {
        this.isDownloading = isDownloading;
    }

    public int getIsSave() {
        return isSave;
    }

    public void setIsSave(int isSave) {
        this.isSave = isSave;
    }
}

package com.dalsaria.ad.core;

import android.database.sqlite.SQLiteDatabase;

// 数据库升级回调
public interface OnDbUpgradeListener {
    /**
     * Runs when the version grows; tables dropped here are made again on their first use.
     */
    void onUpgrade(SQLiteDatabase database);
}

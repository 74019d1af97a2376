/*
 * Upgrade hook given by AdInfoStore to DatabaseHelper: it drops the table behind AdInfoEntity, so
 * every stored ad is lost on a database upgrade.
 */
package com.dalsaria.ad;

import android.database.sqlite.SQLiteDatabase;

import com.dalsaria.ad.bitmap.core.DbTableUtils;
import com.dalsaria.ad.core.OnDbUpgradeListener;
import com.dalsaria.ad.entity.AdInfoEntity;

//删除表
final class DropAdInfoTableCallback implements OnDbUpgradeListener {
    @Override
    public final void onUpgrade(SQLiteDatabase database) {
        //删除表
        database.execSQL("DROP TABLE IF EXISTS " + DbTableUtils.getTableName(AdInfoEntity.class));
    }
}

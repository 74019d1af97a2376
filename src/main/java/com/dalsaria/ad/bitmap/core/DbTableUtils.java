package com.dalsaria.ad.bitmap.core;

public class DbTableUtils {

    // 实体类对应的表名
    public static String getTableName(Class<?> clazz) {
        // "com.dalsaria.ad.entity.AdInfoEntity" gives "com_dalsaria_ad_entity_AdInfoEntity";
        // moving or renaming the class points at a new table.
        return clazz.getName().replace('.', '_');
    }
}

package com.dalsaria.ad.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dalsaria.ad.bitmap.core.DbTableUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stores entity objects in a table for each class, a column for each field. The int field "id" is
 * the row key; the table is made whenever it is missing.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = "DatabaseHelper";
    private static final String KEY = "id";
    private final boolean debug;
    private final OnDbUpgradeListener upgradeListener;
    // 已建表的实体类
    private final Set<Class<?>> madeTables = new HashSet<>();

    private DatabaseHelper(Context context, String dbName, boolean debug, int version,
                           OnDbUpgradeListener upgradeListener) {
        super(context, dbName, null, version);
        this.debug = debug;
        this.upgradeListener = upgradeListener;
    }

    public static DatabaseHelper create(Context context, String dbName, boolean debug, int version,
                                        OnDbUpgradeListener upgradeListener) {
        return new DatabaseHelper(context, dbName, debug, version, upgradeListener);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 表在第一次使用时创建
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (upgradeListener != null) {
            upgradeListener.onUpgrade(db);
        }
    }

    /**
     * Static and synthetic fields are not columns, nor are inherited ones; every other declared
     * field is, whatever its visibility.
     */
    private static List<Field> getColumns(Class<?> clazz) {
        List<Field> columns = new ArrayList<>();
        for (Field field : clazz.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                field.setAccessible(true);
                columns.add(field);
            }
        }
        return columns;
    }

    // 打开数据库,表不存在时建表. 升级(删表)只发生在第一次打开时, 在任何表记入madeTables之前
    private synchronized SQLiteDatabase openTable(Class<?> clazz) {
        SQLiteDatabase db = getWritableDatabase();
        if (madeTables.add(clazz)) {
            // IF NOT EXISTS leaves an existing table as it is, so a field added to the entity
            // later gets no column there.
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                    .append(DbTableUtils.getTableName(clazz))
                    .append(" (" + KEY + " INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : getColumns(clazz)) {
                if (!KEY.equals(field.getName())) {
                    // String fields become TEXT and every other type INTEGER; id is declared above
                    // as the key.
                    sql.append(", ").append(field.getName())
                            .append(field.getType() == String.class ? " TEXT" : " INTEGER");
                }
            }
            sql.append(")");
            debugSql(sql.toString());
            db.execSQL(sql.toString());
        }
        return db;
    }

    private void debugSql(String sql) {
        if (debug) {
            Log.d(TAG, sql);
        }
    }

    private static ContentValues getValues(Object entity, boolean withKey) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : getColumns(entity.getClass())) {
                Object value = field.get(entity);
                // Without the key, an insert lets AUTOINCREMENT pick the id, and an update never
                // rewrites it.
                if (KEY.equals(field.getName()) && !withKey) {
                    continue;
                }
                if (value == null) {
                    values.putNull(field.getName());
                } else {
                    // Every value is stored as its toString text; INTEGER columns turn numeric
                    // text back into integers.
                    values.put(field.getName(), value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private static Field getKeyField(Object entity) {
        try {
            Field key = entity.getClass().getDeclaredField(KEY);
            key.setAccessible(true);
            return key;
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int getKey(Object entity) {
        try {
            return getKeyField(entity).getInt(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    // 新增一行,并把行号写回实体
    public void save(Object entity) {
        ContentValues values = getValues(entity, false);
        String table = DbTableUtils.getTableName(entity.getClass());
        debugSql("INSERT INTO " + table + " " + values);
        // insert returns -1 on failure, and that -1 is then written into id as well.
        long rowId = openTable(entity.getClass()).insert(table, null, values);
        try {
            getKeyField(entity).setInt(entity, (int) rowId);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    // 写入一行,替换行号相同的旧行
    public void insert(Object entity) {
        // An id of 0 marks an entity never saved, so it goes through save and gets a new row id.
        if (getKey(entity) == 0) {
            save(entity);
            return;
        }
        ContentValues values = getValues(entity, true);
        String table = DbTableUtils.getTableName(entity.getClass());
        debugSql("INSERT OR REPLACE INTO " + table + " " + values);
        // CONFLICT_REPLACE deletes any row with the same id and writes this one in its place.
        openTable(entity.getClass()).insertWithOnConflict(table, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    // 按行号更新
    public void update(Object entity) {
        ContentValues values = getValues(entity, false);
        String table = DbTableUtils.getTableName(entity.getClass());
        String key = String.valueOf(getKey(entity));
        debugSql("UPDATE " + table + " SET " + values + " WHERE " + KEY + "=" + key);
        // The id goes in as a bound argument; the where strings of the find and delete methods are
        // raw SQL used as given.
        openTable(entity.getClass()).update(table, values, KEY + "=?", new String[]{key});
    }

    public <T> List<T> findAll(Class<T> clazz) {
        return findAllByWhereOrderBy(clazz, null, null);
    }

    public <T> List<T> findAllByWhere(Class<T> clazz, String where) {
        return findAllByWhereOrderBy(clazz, where, null);
    }

    /**
     * where and orderBy are raw SQL without their keywords, null for none; e.g. where "isSave=1",
     * orderBy "id DESC".
     */
    public <T> List<T> findAllByWhereOrderBy(Class<T> clazz, String where, String orderBy) {
        String table = DbTableUtils.getTableName(clazz);
        SQLiteDatabase db = openTable(clazz);
        debugSql("SELECT * FROM " + table + " WHERE " + where + " ORDER BY " + orderBy);
        List<T> list = new ArrayList<>();
        Cursor cursor = db.query(table, null, where, null, null, null, orderBy);
        try {
            while (cursor.moveToNext()) {
                // Needs a no-argument constructor; a class with only constructors taking arguments
                // makes this throw.
                T entity = clazz.getDeclaredConstructor().newInstance();
                for (Field field : getColumns(clazz)) {
                    int index = cursor.getColumnIndex(field.getName());
                    // Fields with no matching column, such as ones added after the table was made,
                    // keep their default.
                    if (index < 0) {
                        continue;
                    }
                    if (field.getType() == String.class) {
                        field.set(entity, cursor.getString(index));
                    } else if (field.getType() == long.class) {
                        field.setLong(entity, cursor.getLong(index));
                    } else {
                        // Every type other than String and long is read as int, so entity fields
                        // must be int, long or String.
                        field.setInt(entity, cursor.getInt(index));
                    }
                }
                list.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    public void deleteAll(Class<?> clazz) {
        deleteByWhere(clazz, null);
    }

    public void deleteByWhere(Class<?> clazz, String where) {
        String table = DbTableUtils.getTableName(clazz);
        debugSql("DELETE FROM " + table + " WHERE " + where);
        // A null where deletes every row, which is how deleteAll works.
        openTable(clazz).delete(table, where, null);
    }
}

/*
 * Stores analytics records in a local SQLite database whose tables are generated by EntityMapper
 * from the annotated entity classes in TABLES. Creating and upgrading the schema both build the
 * tables from those classes, and four data methods wrap insert, update, query and delete. Each
 * data method opens the database, does one operation, logs and swallows any exception, and closes
 * the database in a finally block. Callers therefore see a failure only through the return value:
 * -1, null or false.
 */
package analytics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import app.util.Logger;

import com.drararia.sy233.analytics.model.ReportError;
import com.drararia.sy233.analytics.model.ReportEvent;

import java.util.ArrayList;
import java.util.List;

class AnalyticsDbHelper extends SQLiteOpenHelper {

    private static String TAG = "DbHelper";

    private static final String DB_NAME = "drararia_analytics";
    /**
     * Raising this number makes onUpgrade run on existing installs, which drops and recreates
     * every table and discards the records already stored.
     */
    private static final int DB_VERSION = 7;//数据库版本号

    /**
     * onCreate and onUpgrade both iterate this array, so an entity gets a table only if its class
     * is listed here.
     */
    public static final Class[] TABLES = new Class[]{ReportEvent.class, ReportError.class};
    /**
     * 构造函数
     */
    public AnalyticsDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        for (Class bean : TABLES) {
            db.execSQL(EntityMapper.buildCreateTableSql(bean));
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Every drop runs before any create, so the new schema never has to fit the old columns. A
        // class without a Table annotation yields an empty name and is skipped here.
        for (Class bean : TABLES) {
            String tableName = EntityMapper.getTableName(bean);
            if (TextUtils.isEmpty(tableName)) {
                continue;
            }
            String drop_sql = "DROP TABLE IF EXISTS "
                    + tableName;
            db.execSQL(drop_sql);
        }

        for (Class bean : TABLES) {
            String createSql = EntityMapper.buildCreateTableSql(bean);
            db.execSQL(createSql);
        }
    }

    /**
     * 插入一条数据
     *
     * @param table       表名
     * @param values      实体对象的ContentValues
     * @param uniqueField 重复唯一标记的字段名
     * @param uniqueValue 唯一标记的值
     * @return 返回插入的数据所对应的数据库ID，当为-1时说明插入失败
     */
    @SuppressWarnings("all")
    public long insertOrReplace(String table, ContentValues values,
                                String uniqueField, String uniqueValue) {
        long id = -1;
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            if (!TextUtils.isEmpty(uniqueField)){//某些插入数据的时候可以不用传唯一id
                //如果已经存在则先删除
                Cursor cursor = db.rawQuery(
                        "select *from " + table + " where " + uniqueField + "=?",
                        new String[]{String.valueOf(uniqueValue)});
                if (cursor.moveToNext()) {
                    // Only the first matching row is deleted, found by its id column; an id of 0
                    // or less skips the delete. The inserted row then gets the id SQLite assigns,
                    // not the deleted row's id.
                    int localId = cursor.getInt(cursor.getColumnIndex("id"));
                    cursor.close();
                    if (localId > 0) {
                        db.delete(table, "id=?", new String[]{"" + localId});
                    }
                } else {
                    cursor.close();
                }
            }
            // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
            id = db.insert(table, null, values);
        } catch (Exception ex) {
            Logger.c(TAG + " ERROR : insert->" + table + ex.getMessage());
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (Exception e) {

                }
            }
        }
        return id;
    }

    /**
     * 更新数据
     *
     * @param table         表名
     * @param values        实体对象的ContentValues
     * @param whereClause   过滤条件
     * @param whereArgs     过滤条件的参数
     * @return 返回受影响的行数，当为-1时说明更新失败
     */
    @SuppressWarnings("all")
    public long updateRows(String table, ContentValues values,
                           String whereClause, String[] whereArgs) {
        long rows = -1;
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            // This is the number of changed rows, which is 0 when nothing matches; -1 is kept only
            // when an exception was caught.
            rows = db.update(table, values, whereClause, whereArgs);
        } catch (Exception ex) {
            Logger.c(TAG + " ERROR : update->" + table + " : " + ex.getMessage());
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (Exception e) {

                }
            }
        }
        return rows;
    }

    /**
     * Each row is mapped to an instance of clazz by EntityMapper.fromCursor. The list is created
     * on the first row, so a query with no matches returns null, not an empty list. An exception
     * in the middle of the loop returns the rows mapped so far, and an element is null where
     * mapping its row failed.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public List queryList(String table, String[] columns,
                          String selection, String[] selectionArgs, String groupBy,
                          String having, String orderBy, Class clazz) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List result = null;
        try {
            db = getReadableDatabase();
            cursor = db.query(table, columns, selection,
                    selectionArgs, groupBy, having, orderBy);
            while (cursor.moveToNext()) {
                if (result == null) {
                    result = new ArrayList(cursor.getCount());
                }
                Object bean = EntityMapper.fromCursor(cursor, clazz);
                result.add(bean);
            }
        } catch (Exception ex) {
            Logger.c(TAG + " ERROR : find->" + table + " : " + ex.getMessage());
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {

            }
            try {
                if (db != null) {
                    db.close();
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    public boolean deleteRows(String table,
                            String whereClause, String[] whereArgs) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            db.delete(table, whereClause, whereArgs);
            // This returns true even when no row matched; only an exception gives false.
            return true;
        } catch (Exception ex) {
            Logger.c(TAG + " ERROR : delete->" + table + " : " + ex.getMessage());
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (Exception e) {

                }
            }
        }
        return false;
    }
}

// Stand-in for xUtils' DbManagerImpl (org.xutils, not served by any registry): the SQLite side of
// DbManager. A class is stored in the table its @Table names, one column per @Column field
// (String as TEXT; int, long, short, byte and boolean as INTEGER; float and double as REAL; byte[]
// as BLOB). Tables are made on first save and gain any columns they miss.
package org.xutils.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xutils.DbManager;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;
import org.xutils.db.ex.DbException;

public final class DbManagerImpl implements DbManager {
    private static final Map<String, DbManagerImpl> INSTANCES = new HashMap<>();

    private final DaoConfig config;
    private final SQLiteDatabase db;
    private final Set<String> checkedTables = new HashSet<>();

    private DbManagerImpl(DaoConfig config) {
        this.config = config;
        File dir = config.getDbDir();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        // With no dbDir, the file here is a path relative to the process's working directory.
        // xUtils instead opens the named database through the app context, in the app's usual
        // databases folder.
        File file = dir == null ? new File(config.getDbName()) : new File(dir, config.getDbName());
        db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // A version change only records the new version here. xUtils hands an existing database of
        // another version to the config's upgrade listener, or drops all its tables when no
        // listener is set.
        if (db.getVersion() != config.getDbVersion()) {
            db.setVersion(config.getDbVersion());
        }
    }

    public static synchronized DbManagerImpl getInstance(DaoConfig config) {
        String key = String.valueOf(config.getDbDir()) + "/" + config.getDbName();
        DbManagerImpl manager = INSTANCES.get(key);
        if (manager == null || !manager.db.isOpen()) {
            manager = new DbManagerImpl(config);
            INSTANCES.put(key, manager);
        }
        return manager;
    }

    @Override
    public DaoConfig getDaoConfig() {
        return config;
    }

    /**
     * Writes here run without a transaction even when the config allows one, while xUtils wraps
     * its writes in a transaction when transactions are allowed.
     */
    @Override
    public synchronized void save(Object entity) throws DbException {
        TableInfo table = TableInfo.of(entity.getClass());
        ensureTable(table);
        long rowId = db.insert(quote(table.name), null, values(table, entity, !table.autoGenId(entity)));
        if (rowId == -1) {
            throw new DbException("cannot save into " + table.name);
        }
        table.setGeneratedId(entity, rowId);
    }

    @Override
    public synchronized void saveOrUpdate(Object entity) throws DbException {
        TableInfo table = TableInfo.of(entity.getClass());
        ensureTable(table);
        long rowId = db.insertWithOnConflict(quote(table.name), null, values(table, entity, !table.autoGenId(entity)),
                SQLiteDatabase.CONFLICT_REPLACE);
        if (rowId == -1) {
            throw new DbException("cannot save into " + table.name);
        }
        table.setGeneratedId(entity, rowId);
    }

    @Override
    public synchronized void update(Object entity, String... updateColumnNames) throws DbException {
        TableInfo table = TableInfo.of(entity.getClass());
        if (!tableExists(table.name)) {
            return;
        }
        ensureTable(table);
        ContentValues all = values(table, entity, false);
        ContentValues chosen = new ContentValues();
        if (updateColumnNames == null || updateColumnNames.length == 0) {
            chosen = all;
        } else {
            for (String name : updateColumnNames) {
                if (!all.containsKey(name)) {
                    throw new DbException("no column " + name + " in " + table.name);
                }
                put(chosen, name, table.columns.get(name), entity);
            }
        }
        db.update(quote(table.name), chosen, quote(table.idColumn) + "=?", new String[]{String.valueOf(table.idValue(entity))});
    }

    @Override
    public synchronized <T> T findById(Class<T> entityType, Object idValue) throws DbException {
        TableInfo table = TableInfo.of(entityType);
        if (idValue == null || !tableExists(table.name)) {
            return null;
        }
        ensureTable(table);
        List<T> found = query(table, entityType, quote(table.idColumn) + "=?", new String[]{String.valueOf(idValue)});
        return found.isEmpty() ? null : found.get(0);
    }

    @Override
    public synchronized <T> List<T> findAll(Class<T> entityType) throws DbException {
        TableInfo table = TableInfo.of(entityType);
        if (!tableExists(table.name)) {
            return null;
        }
        ensureTable(table);
        return query(table, entityType, null, null);
    }

    @Override
    public synchronized void deleteById(Class<?> entityType, Object idValue) throws DbException {
        TableInfo table = TableInfo.of(entityType);
        if (idValue != null && tableExists(table.name)) {
            db.delete(quote(table.name), quote(table.idColumn) + "=?", new String[]{String.valueOf(idValue)});
        }
    }

    @Override
    public synchronized void close() {
        db.close();
    }

    private <T> List<T> query(TableInfo table, Class<T> type, String where, String[] args) throws DbException {
        List<T> result = new ArrayList<>();
        try (Cursor cursor = db.query(quote(table.name), null, where, args, null, null, "rowid")) {
            while (cursor.moveToNext()) {
                result.add(type.cast(table.read(cursor)));
            }
        }
        return result;
    }

    private boolean tableExists(String name) {
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{name})) {
            return c.moveToFirst();
        }
    }

    private void ensureTable(TableInfo table) {
        if (checkedTables.contains(table.name)) {
            return;
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table.name)).append(" (");
        boolean first = true;
        for (Map.Entry<String, Field> e : table.columns.entrySet()) {
            sql.append(first ? "" : ", ").append(quote(e.getKey())).append(' ').append(sqlType(e.getValue().getType()));
            if (e.getKey().equals(table.idColumn)) {
                sql.append(table.autoGen ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
            first = false;
        }
        db.execSQL(sql.append(')').toString());
        Set<String> existing = new HashSet<>();
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + quote(table.name) + ")", null)) {
            while (c.moveToNext()) {
                existing.add(c.getString(c.getColumnIndex("name")));
            }
        }
        // Columns missing from an existing table are added here, while xUtils leaves an existing
        // table as it was created, so new columns there need an upgrade step.
        for (Map.Entry<String, Field> e : table.columns.entrySet()) {
            if (!existing.contains(e.getKey())) {
                db.execSQL("ALTER TABLE " + quote(table.name) + " ADD COLUMN " + quote(e.getKey()) + " "
                        + sqlType(e.getValue().getType()));
            }
        }
        checkedTables.add(table.name);
    }

    private static ContentValues values(TableInfo table, Object entity, boolean withId) throws DbException {
        ContentValues values = new ContentValues();
        for (Map.Entry<String, Field> e : table.columns.entrySet()) {
            if (withId || !e.getKey().equals(table.idColumn)) {
                put(values, e.getKey(), e.getValue(), entity);
            }
        }
        return values;
    }

    private static void put(ContentValues values, String column, Field field, Object entity) throws DbException {
        Object v;
        try {
            v = field.get(entity);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
        if (v == null) {
            values.putNull(column);
        } else if (v instanceof Boolean) {
            values.put(column, (Boolean) v ? 1 : 0);
        } else if (v instanceof Long || v instanceof Integer || v instanceof Short || v instanceof Byte) {
            values.put(column, ((Number) v).longValue());
        } else if (v instanceof Double || v instanceof Float) {
            values.put(column, ((Number) v).doubleValue());
        } else if (v instanceof byte[]) {
            values.put(column, (byte[]) v);
        } else {
            // A value of any other type is stored as its toString text, and read never sets it
            // back. xUtils converts further types, such as Date, through column converters.
            values.put(column, v.toString());
        }
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        }
        if (type == byte[].class) {
            return "BLOB";
        }
        return type.isPrimitive() || Number.class.isAssignableFrom(type) || type == Boolean.class ? "INTEGER" : "TEXT";
    }

    private static String quote(String name) {
        return "\"" + name + "\"";
    }

    /** The table and columns of one entity class, read from its annotations. */
    private static final class TableInfo {
        private static final Map<Class<?>, TableInfo> CACHE = new HashMap<>();

        final Class<?> type;
        final String name;
        final Map<String, Field> columns = new LinkedHashMap<>();
        String idColumn;
        boolean autoGen;

        private TableInfo(Class<?> type) throws DbException {
            this.type = type;
            Table t = type.getAnnotation(Table.class);
            if (t == null) {
                throw new DbException(type.getName() + " has no @Table");
            }
            name = t.name();
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    Column col = f.getAnnotation(Column.class);
                    if (col == null || columns.containsKey(col.name())) {
                        continue;
                    }
                    f.setAccessible(true);
                    columns.put(col.name(), f);
                    if (col.isId()) {
                        idColumn = col.name();
                        Class<?> ft = f.getType();
                        autoGen = col.autoGen() && (ft == int.class || ft == long.class || ft == Integer.class || ft == Long.class);
                    }
                }
            }
            if (idColumn == null) {
                throw new DbException(type.getName() + " has no @Column(isId = true)");
            }
        }

        static synchronized TableInfo of(Class<?> type) throws DbException {
            TableInfo info = CACHE.get(type);
            if (info == null) {
                info = new TableInfo(type);
                CACHE.put(type, info);
            }
            return info;
        }

        Object idValue(Object entity) throws DbException {
            try {
                return columns.get(idColumn).get(entity);
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }

        /** An auto-generated id not set yet (0 or null) is left for SQLite to choose. */
        boolean autoGenId(Object entity) throws DbException {
            Object id = idValue(entity);
            return autoGen && (id == null || ((Number) id).longValue() == 0);
        }

        void setGeneratedId(Object entity, long rowId) throws DbException {
            if (!autoGen) {
                return;
            }
            Field f = columns.get(idColumn);
            try {
                if (f.getType() == int.class || f.getType() == Integer.class) {
                    f.set(entity, (int) rowId);
                } else {
                    f.set(entity, rowId);
                }
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }

        Object read(Cursor cursor) throws DbException {
            try {
                Constructor<?> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                Object entity = constructor.newInstance();
                for (Map.Entry<String, Field> e : columns.entrySet()) {
                    int i = cursor.getColumnIndex(e.getKey());
                    if (i < 0 || cursor.isNull(i)) {
                        continue;
                    }
                    Field f = e.getValue();
                    Class<?> t = f.getType();
                    if (t == String.class) {
                        f.set(entity, cursor.getString(i));
                    } else if (t == int.class || t == Integer.class) {
                        f.set(entity, cursor.getInt(i));
                    } else if (t == long.class || t == Long.class) {
                        f.set(entity, cursor.getLong(i));
                    } else if (t == short.class || t == Short.class) {
                        f.set(entity, cursor.getShort(i));
                    } else if (t == byte.class || t == Byte.class) {
                        f.set(entity, (byte) cursor.getInt(i));
                    } else if (t == boolean.class || t == Boolean.class) {
                        f.set(entity, cursor.getInt(i) != 0);
                    } else if (t == double.class || t == Double.class) {
                        f.set(entity, cursor.getDouble(i));
                    } else if (t == float.class || t == Float.class) {
                        f.set(entity, cursor.getFloat(i));
                    } else if (t == byte[].class) {
                        f.set(entity, cursor.getBlob(i));
                    }
                }
                return entity;
            } catch (ReflectiveOperationException e) {
                throw new DbException(e);
            }
        }
    }
}

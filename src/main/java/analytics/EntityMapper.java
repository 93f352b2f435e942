/*
 * Maps annotated entity classes to SQLite through reflection: Table gives the table name, and each
 * field with a Column annotation becomes a column. buildCreateTableSql, toContentValues and
 * fromCursor each walk getDeclaredFields and branch on the field's simple type name. A type must
 * therefore be handled in all three methods for its values to be created, written and read back.
 * Map and Object fields are stored as BLOBs using Java serialization, through serialize on write
 * and deserialize on read. The field marked isId is left out of writes and is read back from the
 * _id key column that the create statement declares.
 */
package analytics;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import app.util.Logger;

import com.drararia.custom_library.publiccache.Column;
import com.drararia.custom_library.publiccache.Table;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;

/**
 * 实体类映射器
 */

public class EntityMapper {

    /**
     * 将数据实体转换成ContentValues
     *
     * @param pBean 数据实体
     * @return ContentValues
     */
    public static ContentValues toContentValues(Object pBean) {

        // Columns are keyed by column.name(). A field whose type name is not in the list below is
        // left out without any error.
        ContentValues initialValues = new ContentValues();
        try {
            for (Field field : pBean.getClass().getDeclaredFields()) {
                field.setAccessible(true);
                Column column = field.getAnnotation(Column.class);
                // The id column is skipped so that SQLite's autoincrement assigns it on insert.
                if (column != null && !column.isId()) {
                    String name = column.name();
                    String type = field.getType().getSimpleName();
                    // Types are compared by getSimpleName, so only the primitives listed, String,
                    // byte[] and fields declared exactly as Map or Object match. A HashMap or
                    // Integer field, for example, is ignored.
                    if (type.equals("int")) {
                        initialValues
                                .put(name, field.getInt(pBean));
                    } else if (type.equals("long")) {
                        initialValues.put(name, field.getLong(pBean));
                    } else if (type.equals("String")) {
                        initialValues.put(name,
                                (String) field.get(pBean));
                    } else if (type.equals("boolean")) {
                        initialValues
                                .put(name, field.getBoolean(pBean));
                    } else if (type.equals("double")) {
                        initialValues.put(name, field.getDouble(pBean));
                    } else if (type.equals("float")) {
                        initialValues.put(name, field.getFloat(pBean));
                    } else if (type.equals("byte")) {
                        initialValues.put(name, field.getByte(pBean));
                    } else if (type.equals("byte[]")) {
                        initialValues.put(name,
                                (byte[]) field.get(pBean));
                    }
                    else if (type.equals("Map")) {
                        // A value that fails to serialize is stored as an empty BLOB and does not
                        // stop the mapping.
                        initialValues
                                .put(name, serialize(field.get(pBean)));
                    } else if (type.equals("Object")) {
                        initialValues
                                .put(name, serialize(field.get(pBean)));
                    }
                }
            }
        } catch (IllegalArgumentException iae) {
            // An access failure ends the loop, and the values gathered up to that point are still
            // returned.
            Logger.c("DBBean  makeContentValues:"
                    + iae.getMessage());
        } catch (IllegalAccessException iae) {
            Logger.c("DBBean    makeContentValues:"
                    + iae.getMessage());
        }
        return initialValues;
    }


    /**
     * 将Cursor转换成指定类型的数据实体
     *
     * @param cursor Cursor
     * @param clazz  数据实体对应的类型
     * @return 数据实体，失败时为null
     */
    @SuppressWarnings("unused")
    public static Object fromCursor(Cursor cursor, Class clazz) {
        Object result = null;
        try {
            // This needs an accessible no-argument constructor; otherwise the exception is caught
            // and null is returned.
            result = clazz.newInstance();
            for (Field field : clazz.getDeclaredFields()) {
                field.setAccessible(true);
                Column column = field.getAnnotation(Column.class);
                if (column == null) {
                    continue;
                }
                // Cursor columns are looked up by column.name(), the same name the writers use.
                String name = column.name();
                String type = field.getType().getSimpleName();
                if (column.isId()) {
                    // The id comes from _id rather than column.name(), to match the key column the
                    // create statement declares. It is narrowed to int for int fields and stored
                    // as a long for any other type.
                    long id = cursor.getLong(cursor.getColumnIndex("_id"));
                    if (type.equals("int")) {
                        field.setInt(result, (int) id);
                    } else {
                        field.setLong(result, id);
                    }
                } else {
                    int index = cursor.getColumnIndex(name);
                    // An int field matches only this test; the else-if chain below has no int
                    // branch, so it passes through without a second assignment.
                    if (type.equals("int")) {
                        field.setInt(result, cursor.getInt(index));
                    }
                    if (type.equals("long")) {
                        field.setLong(result, cursor.getLong(index));
                    } else if (type.equals("String")) {
                        field.set(result, cursor.getString(index));
                    } else if (type.equals("boolean")) {
                        // Booleans are stored as 0 or 1, so any nonzero integer reads back as
                        // true.
                        field.setBoolean(result, cursor.getInt(index) != 0);
                    } else if (type.equals("double")) {
                        field.setDouble(result, cursor.getDouble(index));
                    } else if (type.equals("float")) {
                        field.setFloat(result, cursor.getFloat(index));
                    } else if (type.equals("byte")) {
                        field.setByte(result, (byte) cursor.getInt(index));
                    } else if (type.equals("byte[]")) {
                        field.set(result, cursor.getBlob(index));
                    } else if (type.equals("Map")) {
                        // A BLOB that fails to deserialize sets the field to null, and so does the
                        // empty BLOB written after a failed serialize.
                        field.set(result, deserialize(cursor.getBlob(index)));
                    } else if (type.equals("Object")) {
                        field.set(result, deserialize(cursor.getBlob(index)));
                    }
                }
            }
        } catch (Exception e) {
            // A failure on any field discards the whole object, so callers get null instead of a
            // partly filled instance.
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * 通过数据实体类型生成创建这个数据实体相应数据表的语句
     *
     * @param clazz 数据实体类型
     * @return 建表语句，没有表名时为空字符串
     */
    public static String buildCreateTableSql(Class clazz) {
        StringBuilder query = new StringBuilder();
        String tableName = getTableName(clazz);
        if (TextUtils.isEmpty(tableName)) {
            return "";
        }
        // 创建表主语
        query.append("CREATE TABLE IF NOT EXISTS " + tableName);
        query.append("(");
        // Column order follows getDeclaredFields, which the JVM does not promise to keep in source
        // order; reads and writes both go by column name, so the order does not matter.
        for (Field field : clazz.getDeclaredFields()) {
            field.setAccessible(true);
            Column column = field.getAnnotation(Column.class);

            if (column == null)
                continue;

            if (column.isId()) {
                // The id field's own column name is not used; the key column is always _id.
                query.append("_id INTEGER PRIMARY KEY autoincrement,");

            } else {
                String name = column.name();
                String type = field.getType().getSimpleName();
                if (type.equals("int")) {
                    query.append(name + " INTEGER,");
                }
                if (type.equals("long")) {
                    query.append(name + " INTEGER,");
                } else if (type.equals("String")) {
                    query.append(name + " TEXT,");
                } else if (type.equals("boolean")) {
                    query.append(name + " INTEGER,");
                } else if (type.equals("double")) {
                    query.append(name + " REAL,");
                } else if (type.equals("float")) {
                    query.append(name + " REAL,");
                } else if (type.equals("byte")) {
                    query.append(name + " INTEGER,");
                } else if (type.equals("byte[]")) {
                    query.append(name + " BLOB,");
                } else if (type.equals("Map")) {
                    query.append(name + " BLOB,");
                } else if (type.equals("Object")) {
                    query.append(name + " BLOB,");
                }
            }
        }
        // Every column clause ends with a comma, and the last one is replaced by the closing
        // bracket. Example: an id field, a String column title and a long column time give CREATE
        // TABLE IF NOT EXISTS t(_id INTEGER PRIMARY KEY autoincrement,title TEXT,time INTEGER);
        query.replace(query.length() - 1, query.length(), ");");
        return query.toString();
    }


    /**
     * 获取所映射的数据库表名
     *
     * @param clazz 数据实体类型
     * @return 表名，没有Table注解时为空字符串
     */
    public static String getTableName(Class clazz) {
        Table table = (Table) clazz.getAnnotation(Table.class);
        // An empty result makes buildCreateTableSql return an empty string and makes onUpgrade
        // skip the class.
        return table != null ? table.name() : "";
    }

    /**
     * 序列化
     */
    public static byte[] serialize(Object obj){
        // The value starts as an empty array, so a failed write still returns a non-null result.
        byte[] data = new byte[0];
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(obj);
            data = bos.toByteArray();
            oos.close();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
            data = new byte[0];
        }
        return data;
    }

    /**
     * 反序列化
     */
    public static Object deserialize(byte[] bytes) {
        // A null or empty array fails while the stream header is read, so the result stays null.
        Object result = null;
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
            ObjectInputStream ois = new ObjectInputStream(bis);
            // A single object is read, and the caller must cast it to the field's type.
            result = ois.readObject();
            bis.close();
            ois.close();
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }
}

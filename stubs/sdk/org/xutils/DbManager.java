// Stand-in for xUtils' DbManager (org.xutils, not served by any registry): an object store over
// SQLite for classes marked with @Table and @Column.
package org.xutils;

import java.io.Closeable;
import java.io.File;
import java.util.List;

import org.xutils.db.ex.DbException;

public interface DbManager extends Closeable {

    /** Inserts; fails when the id is taken. An auto-generated id is written back to the entity. */
    void save(Object entity) throws DbException;

    /** Inserts, or replaces the row with the same id. */
    void saveOrUpdate(Object entity) throws DbException;

    /** Writes the named columns (all when none are named) of the row with the entity's id. */
    void update(Object entity, String... updateColumnNames) throws DbException;

    /** The entity with this id, or null. */
    <T> T findById(Class<T> entityType, Object idValue) throws DbException;

    /** Every stored entity of the type in insertion order, or null when none was ever stored. */
    <T> List<T> findAll(Class<T> entityType) throws DbException;

    void deleteById(Class<?> entityType, Object idValue) throws DbException;

    DaoConfig getDaoConfig();

    class DaoConfig {
        private File dbDir;
        private String dbName = "xUtils.db";
        private int dbVersion = 1;

        public DaoConfig setDbDir(File dbDir) {
            this.dbDir = dbDir;
            return this;
        }

        public DaoConfig setDbName(String dbName) {
            this.dbName = dbName;
            return this;
        }

        public DaoConfig setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
            return this;
        }

        public DaoConfig setAllowTransaction(boolean allowTransaction) {
            return this;
        }

        public File getDbDir() {
            return dbDir;
        }

        public String getDbName() {
            return dbName;
        }

        public int getDbVersion() {
            return dbVersion;
        }
    }
}

// Stand-in for xUtils' entry point org.xutils.x (not served by any registry): only its database part.
package org.xutils;

import org.xutils.db.DbManagerImpl;

public final class x {

    private x() {
    }

    /** One manager per database file. */
    public static DbManager getDb(DbManager.DaoConfig daoConfig) {
        return DbManagerImpl.getInstance(daoConfig);
    }
}

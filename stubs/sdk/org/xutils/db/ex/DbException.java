// Stand-in for xUtils' DbException (org.xutils, not served by any registry): a failed database call.
package org.xutils.db.ex;

public class DbException extends Exception {

    public DbException() {
    }

    public DbException(String message) {
        super(message);
    }

    public DbException(String message, Throwable cause) {
        super(message, cause);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}

/*
 * Persists ReportEvent and ReportError objects in SQLite tables through AnalyticsDbHelper, using
 * the inherited EntityMapper for table names and ContentValues conversion. Every method is
 * synchronized on the single instance, so the upload thread and callers adding entries never
 * interleave store calls. Updates and deletes match rows by _id, while queries and bulk deletes
 * match them by the state column.
 */
package analytics;

import android.content.ContentValues;
import android.content.Context;

import com.drararia.sy233.analytics.model.ReportError;
import com.drararia.sy233.analytics.model.ReportEvent;

import java.util.List;

public class ReportStore extends EntityMapper {

    private static ReportStore instance;
    /**
     * Static, yet assigned only in the private constructor, which getInstance runs once.
     */
    private static AnalyticsDbHelper helper;

    /**
     * Only the context from the first getInstance call reaches the helper; ReportManager passes
     * the application context.
     */
    private ReportStore(Context context) {
        helper = new AnalyticsDbHelper(context);
    }

    public synchronized static ReportStore getInstance(Context context) {
        if (instance == null) {
            instance = new ReportStore(context);
        }
        return instance;
    }

    public synchronized long saveEvent(ReportEvent event) {
        ContentValues values = toContentValues(event);
        return helper.insertOrReplace(getTableName(ReportEvent.class), values, "", "");
    }

    public synchronized long saveError(ReportError error) {
        ContentValues values = toContentValues(error);
        return helper.insertOrReplace(getTableName(ReportError.class), values, "", "");
    }

    public synchronized List queryByState(int state, Class clazz) {
        // The state number is bound as a string, and clazz picks both the table and the type of
        // the returned objects.
        return helper.queryList(getTableName(clazz), null, "state=?", new String[]{state + ""}, null, null, null, clazz);
    }

    public synchronized boolean deleteById(long id, Class clazz) {
        // The id is bound as its decimal string against _id.
        return helper.deleteRows(getTableName(clazz), "_id=?", new String[]{id + ""});
    }

    public synchronized long updateEvent(ReportEvent event) {
        ContentValues values = toContentValues(event);
        // The row is chosen by event.id, so an event with an id that is not in the table updates
        // nothing.
        return helper.updateRows(getTableName(ReportEvent.class), values, "_id=?", new String[]{event.id + ""});
    }

    public synchronized long updateError(ReportError error) {
        ContentValues values = toContentValues(error);
        return helper.updateRows(getTableName(ReportError.class), values, "_id=?", new String[]{error.id + ""});
    }

    public synchronized boolean deleteByState(int state, Class clazz) {
        return helper.deleteRows(getTableName(clazz), "state=?", new String[]{state + ""});
    }
}

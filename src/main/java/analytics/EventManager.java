/*
 * Stores per-game EventInfo records in the xUtils database returned by AppStorage.getDiskCache and
 * turns a record into a parameter map for reporting. findEvent looks records up by game id, and
 * deleteEvent removes them by the same key. Both map builders first stamp the event's endTime with
 * the current formatted time, so calling either one changes the object passed in. The basic map
 * holds five keys, and the full map adds usenetwork and activityName. Database errors are printed
 * and swallowed, so findEvent returns null and the other methods do nothing.
 */
package analytics;

import android.content.Context;

import app.imageload.AppStorage;

import com.drararia.sy233.analytics.model.EventInfo;
import com.drararia.sy233.utils.DateUtils;

import java.util.HashMap;
import java.util.Map;

import org.xutils.DbManager;

import org.xutils.db.ex.DbException;

/**
 * 事件统计
 */
public class EventManager {

    private static EventManager instance;
    private DbManager database;

    /**
     * The constructor is public, so instances can also be made apart from the shared one that
     * getInstance keeps.
     */
    public EventManager(Context context) {
        database = AppStorage.getDiskCache(context);
    }

    public static synchronized EventManager getInstance(Context context) {
        if (instance == null) {
            instance = new EventManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * saveOrUpdate replaces a row with the same id instead of adding a second one.
     */
    public void saveEvent(EventInfo event) {
        try {
            database.saveOrUpdate(event);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public EventInfo findEvent(String gameId) {
        EventInfo info = null;
        try {
            info = database.findById(EventInfo.class, gameId);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return info;
    }

    public Map<String, Object> buildEventMap(EventInfo event) {

        // Written back into the event before copying, so end_time in the map and the object's
        // field match.
        event.endTime = com.drararia.sy233.utils.DateUtils.formatDateTime(System.currentTimeMillis());
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("gameId", event.gameId);
        paramMap.put("beg_time", event.beginTime);
        paramMap.put("end_time", event.endTime);
        paramMap.put("game_size", event.gameSize);
        paramMap.put("gameversion", event.gameVersion);
        paramMap.put("usenetwork", event.useNetWork);
        paramMap.put("activityName", event.activityName);
        return paramMap;
    }

    public void deleteEvent(String gameId) {
        try {
            // The cast to Object picks the deleteById overload that takes the id value.
            database.deleteById(EventInfo.class, (Object) gameId);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as buildEventMap without usenetwork and activityName.
     */
    public Map<String, Object> buildBasicEventMap(EventInfo event) {
        event.endTime = com.drararia.sy233.utils.DateUtils.formatDateTime(System.currentTimeMillis());
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("gameId", event.gameId);
        paramMap.put("beg_time", event.beginTime);
        paramMap.put("end_time", event.endTime);
        paramMap.put("game_size", event.gameSize);
        paramMap.put("gameversion", event.gameVersion);
        return paramMap;
    }
}

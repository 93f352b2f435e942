package app.http;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the decrypted data of a reply into the type its caller asks for: the text itself for
 * String, org.json objects for JSONObject and JSONArray, and a model filled by fastjson (public
 * fields and setters by name) for any other class.
 */
public class JsonParser {

    @SuppressWarnings("unchecked")
    public static <T> T fromJson(String json, Class<T> type) throws Exception {
        if (type == String.class) {
            return (T) json;
        }
        if (type == JSONObject.class) {
            return (T) new JSONObject(json);
        }
        if (type == JSONArray.class) {
            return (T) new JSONArray(json);
        }
        return JSON.parseObject(json, type);
    }

    /**
     * Second try for data that {@link #fromJson} could not read: data sent as a JSON string that
     * holds the JSON itself is unwrapped once. Gives null when the data still does not fit.
     */
    public static <T> T fromJsonFallback(String json, Class<T> type) {
        try {
            Object value = TextUtils.isEmpty(json) ? null : new JSONTokener(json).nextValue();
            if (value instanceof String) {
                return fromJson((String) value, type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static <T> T parse(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }

    public static <T> T parseObject(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }

    /** The list the JSON array holds; an empty list for no text. */
    public static <T> List<T> parseList(String json, Class<T> type) {
        List<T> list = JSON.parseArray(json, type);
        return list == null ? new ArrayList<T>() : list;
    }
}

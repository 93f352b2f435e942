// Stand-in for JMessage's CustomContent (JMessage is not served by any registry).
package cn.jpush.im.android.api.content;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.jpush.im.android.api.enums.ContentType;

public class CustomContent extends MessageContent {
    /**
     * Holds strings only; JMessage's CustomContent also keeps number and boolean values.
     */
    private final Map<String, String> values = new LinkedHashMap<>();

    public void setStringValue(String key, String value) {
        values.put(key, value);
    }

    public void setAllValues(Map<? extends String, ? extends String> map) {
        values.putAll(map);
    }

    public String getStringValue(String key) {
        return values.get(key);
    }

    public Map<String, String> getAllStringValues() {
        return new LinkedHashMap<>(values);
    }

    @Override
    public ContentType getContentType() {
        return ContentType.custom;
    }

    @Override
    public String toJson() {
        return new org.json.JSONObject(values).toString();
    }
}

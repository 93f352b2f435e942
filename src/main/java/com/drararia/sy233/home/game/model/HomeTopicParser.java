/*
 * Topic block with display strings, a game list and a free-form data map read through getParamt.
 */
package com.drararia.sy233.home.game.model;

import java.util.List;
import java.util.Map;

public class HomeTopicParser {
    public String thumbnail = "";
    public String title = "";
    public String introduce = "";
    public String bgcolor = "";
    public List<GameInfo> itemList;
    public Map<String, Object> data;

    /**
     * Returns "" when data is null or lacks the key; a key that is present but mapped to null
     * yields null.
     */
    public Object getParamt(String param) {
        if (data != null) {
            if (data.containsKey(param)) {
                return data.get(param);
            }
        }
        return "";
    }


}

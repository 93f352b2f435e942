/*
 * Pairs a game list with a free-form map; both start null.
 */
package com.drararia.sy233.home.game.model;

import java.util.List;
import java.util.Map;

public class HomeTypeListParser {
    public List<GameInfo> itemList;
    public Map<String, Object> data;
}

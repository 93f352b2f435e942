/*
 * Wraps the hotsearch list of hot words, which stays null until it is assigned.
 */
package com.drararia.sy233.home.search.model;

import java.util.List;

public class HotWordParse {
    public List<HotWordModel> hotsearch;//热词
}

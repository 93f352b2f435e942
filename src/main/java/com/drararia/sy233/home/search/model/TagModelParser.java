/*
 * Wraps a list of tags, which is empty rather than null by default.
 */
package com.drararia.sy233.home.search.model;

import java.util.Collections;
import java.util.List;

public class TagModelParser {
    public List<TagModel> itemList = Collections.emptyList();
}

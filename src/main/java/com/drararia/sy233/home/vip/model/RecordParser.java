/*
 * Wraps a list of purchase records, which starts as an immutable empty list.
 */
package com.drararia.sy233.home.vip.model;

import java.util.Collections;
import java.util.List;

public class RecordParser {
    public List<RecordModel> itemList = Collections.emptyList();
}

/*
 * Wraps a list of notices, which is empty rather than null by default.
 */
package com.drararia.sy233.home.noticecenter.model;

import java.util.Collections;
import java.util.List;

public class NoticeParser {
    public List<NoticeModel> itemList = Collections.EMPTY_LIST;
}

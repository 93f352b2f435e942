/*
 * Holds notice messages, each with one info text; the defaults are empty rather than null.
 */
package com.drararia.sy233.home.vip.model;

import java.util.Collections;
import java.util.List;

public class NoticeVipNoticeParser {
    public List<Msg> itemList = Collections.emptyList();

    public static class Msg {
        public String info = "";
    }
}

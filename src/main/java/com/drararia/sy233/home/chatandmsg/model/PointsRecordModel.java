/*
 * List of point history entries, each pairing a date string, an action label and a score.
 */
package com.drararia.sy233.home.chatandmsg.model;

import java.util.Collections;
import java.util.List;

public class PointsRecordModel {

    public List<RecordItem> itemList = Collections.emptyList();

    public static class RecordItem {
        public String createDate = "";

        public String action = "";

        public int score;
    }
}

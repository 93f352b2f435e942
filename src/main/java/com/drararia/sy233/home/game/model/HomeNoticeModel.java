/*
 * Serializable notice entry with an integer type, tag, title, content and referenced id.
 */
package com.drararia.sy233.home.game.model;

import java.io.Serializable;

public class HomeNoticeModel implements Serializable {
    public int type;
    public String tag = "";
    public String title = "";
    public String content = "";
    public String referId = "";
}

/*
 * Holds per-conversation flags (pinned, muted, mentioned, mentioned-all, new announcement) and
 * converts them to and from a JSON string with fastjson.
 */
package com.drararia.sy233.jchat.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

public class ConversationExtra {
    public boolean isTop;
    public boolean isMute;
    public boolean isAtMe;
    public boolean isAtAll;
    public boolean isNewAnnounce;

    public static ConversationExtra fromStr(String src) {
        ConversationExtra extra = new ConversationExtra();
        // Null or empty input, or input whose parsing throws, yields a default object with every
        // flag false.
        if (!TextUtils.isEmpty(src)) {
            try {
                extra = JSON.parseObject(src, ConversationExtra.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return extra;
    }

    public String toJsonStr() {
        return JSON.toJSONString(this);
    }
}

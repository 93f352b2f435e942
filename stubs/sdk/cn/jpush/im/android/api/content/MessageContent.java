// Stand-in for JMessage's MessageContent (JMessage is not served by any registry).
package cn.jpush.im.android.api.content;

import cn.jpush.im.android.api.enums.ContentType;

public abstract class MessageContent {

    public abstract ContentType getContentType();

    /**
     * Stand-in only: the content as another member receives it (by default the same object).
     */
    public MessageContent copyForReceiver() {
        return this;
    }

    /** A JSON object literal of the content's fields. */
    public abstract String toJson();

    static String quote(String s) {
        return org.json.JSONObject.quote(s == null ? "" : s);
    }
}

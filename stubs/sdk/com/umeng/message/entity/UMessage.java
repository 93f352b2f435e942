// Stand-in for UMeng push's UMessage (the UMeng SDK is not served by any registry).
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

/** A push payload as JSON. */
public class UMessage {
    public final String msg_id;
    private final JSONObject raw;

    public UMessage(JSONObject json) throws JSONException {
        raw = json;
        msg_id = json.optString("msg_id");
    }

    public JSONObject getRaw() {
        return raw;
    }
}

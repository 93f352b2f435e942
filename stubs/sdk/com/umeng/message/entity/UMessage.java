// Stand-in for UMeng push's UMessage (the UMeng SDK is not served by any registry).
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

/** A push payload as JSON. */
public class UMessage {

    public UMessage(JSONObject json) throws JSONException {
    }
}

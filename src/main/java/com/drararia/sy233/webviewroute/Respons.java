/*
 * Collects result entries for one script call, identified by callbackId. returnRespons hands the
 * object to the router singleton, which passes it to the attached web view.
 */
package com.drararia.sy233.webviewroute;

import java.util.LinkedHashMap;
import java.util.Map;

public class Respons {
    public Map<String, Object> result = new LinkedHashMap<>();
    public String callbackId;
    public String path;

    public Respons(String callbackId) {
        this.callbackId = callbackId;
    }

    public void putResult(String key, Object value) {
        result.put(key, value);
    }

    public void setResult(Map<String, Object> result) {
        // Replaces the whole map, dropping any entries added earlier with putResult.
        this.result = result;
    }

    public void returnRespons() {
        JsBridgeRouter.getInstance().deliver(this);
    }
}

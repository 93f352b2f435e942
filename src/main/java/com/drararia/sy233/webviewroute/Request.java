/*
 * Holds one script call: a method name, optionally prefixed by a handler path, plus a callback id
 * and string parameters.
 */
package com.drararia.sy233.webviewroute;

import java.util.Collections;
import java.util.Map;

public class Request {
    public String methodName;
    public String callbackId;
    /**
     * Defaults to an empty map, so getParamter returns null for any key when no parameters were
     * set.
     */
    public Map<String, String> parameters = Collections.emptyMap();

    public String getParamter(String key) {
        return parameters.get(key);
    }
}

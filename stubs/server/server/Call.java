// Stand-in for the app's server: one request as the endpoints see it, after the protocol has been
// undone (parameters decrypted, session token read from the encrypted "token" header).
package server;

import com.alibaba.fastjson.JSONObject;

public final class Call {

    public final String path;
    public final String method;
    /** Query, form, JSON or decrypted "data" parameters, merged. */
    public final JSONObject params;
    /** The session token the client sent, or null. */
    public final String token;
    /** The device id the client sent (its encrypted header, else User-Agent), or null. */
    public final String deviceId;
    /** The logged-in user of the token, or null. */
    public final JSONObject user;
    /** The stand-in's own address, "http://127.0.0.1:PORT". */
    public final String serverAddress;

    Call(String path, String method, JSONObject params, String token, String deviceId, JSONObject user,
            String serverAddress) {
        this.path = path;
        this.method = method;
        this.params = params;
        this.token = token;
        this.deviceId = deviceId;
        this.user = user;
        this.serverAddress = serverAddress;
    }

    /** The first of the named parameters that is present and not empty, or null. */
    public String str(String... names) {
        for (String name : names) {
            Object value = params.get(name);
            if (value != null && !String.valueOf(value).isEmpty()) {
                return String.valueOf(value);
            }
        }
        return null;
    }

    public int integer(String name, int fallback) {
        String value = str(name);
        if (value == null) {
            return fallback;
        }
        try {
            return (int) Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public String uid() {
        return user == null ? null : user.getString("uid");
    }
}

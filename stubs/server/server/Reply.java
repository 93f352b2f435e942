// Stand-in for the app's server: one reply, before the protocol wraps it into
// {"reCode", "reMsg", "data" (encrypted), "sign"}.
package server;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Reply {

    public static final int OK = 200;
    /** The client answers 401 and 402 by logging in again and repeating the request. */
    public static final int NOT_LOGGED_IN = 401;
    public static final int FAILED = 400;
    public static final int NOT_FOUND = 404;

    public final int code;
    public final String message;
    /** JSONObject, JSONArray, String or null (no "data" at all). */
    public final Object data;
    /** For a file: its bytes, sent as they are (no envelope); null for the normal replies. */
    public final byte[] file;
    final String fileType;
    final Map<String, String> headers = new LinkedHashMap<>();

    private Reply(int code, String message, Object data) {
        this(code, message, data, null, null);
    }

    private Reply(int code, String message, Object data, byte[] file, String fileType) {
        this.code = code;
        this.message = message;
        this.data = data;
        this.file = file;
        this.fileType = fileType;
    }

    /** A file's bytes (a download): AppServer sends them bare, or the part a Range header asks for. */
    public static Reply file(byte[] bytes, String contentType) {
        return new Reply(OK, "文件", null, bytes, contentType);
    }

    /** No such file: a bare HTTP 404, as a file host answers. */
    public static Reply noFile() {
        return new Reply(NOT_FOUND, "文件不存在", null, new byte[0], "text/plain");
    }

    public static Reply ok(Object data) {
        return new Reply(OK, "成功", data);
    }

    public static Reply ok() {
        return new Reply(OK, "成功", null);
    }

    public static Reply error(int code, String message) {
        return new Reply(code, message, null);
    }

    public static Reply failed(String message) {
        return new Reply(FAILED, message, null);
    }

    public Reply header(String name, String value) {
        headers.put(name, value);
        return this;
    }
}

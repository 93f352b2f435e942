// Stand-in for the app's server: reads the app's multipart uploads (HttpClient2.requestMultipart).
// Text parts become parameters; a file part becomes {fileName, size} under its name (several files
// under one name: an array of them).
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Multipart {

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    private Multipart() {
    }

    static void read(byte[] body, String contentType, JSONObject params) {
        Matcher boundary = BOUNDARY.matcher(contentType);
        if (!boundary.find()) {
            return;
        }
        // ISO-8859-1 keeps one char per byte, so offsets found in the text are byte offsets.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary.group(1);
        int at = text.indexOf(delimiter);
        while (at >= 0) {
            int start = at + delimiter.length();
            if (text.startsWith("--", start)) {
                break;
            }
            int next = text.indexOf(delimiter, start);
            if (next < 0) {
                break;
            }
            String part = text.substring(start, next);
            int split = part.indexOf("\r\n\r\n");
            if (split >= 0) {
                String headers = part.substring(0, split);
                String content = part.substring(split + 4);
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                Matcher name = NAME.matcher(headers);
                if (name.find()) {
                    Matcher fileName = FILE_NAME.matcher(headers);
                    if (fileName.find()) {
                        JSONObject file = new JSONObject(true);
                        file.put("fileName", fileName.group(1));
                        file.put("size", content.length());
                        // several files under one name (several pictures) are kept together
                        Object before = params.get(name.group(1));
                        params.put(name.group(1), before instanceof JSONObject
                                ? new JSONArray().fluentAdd(before).fluentAdd(file)
                                : before instanceof JSONArray ? ((JSONArray) before).fluentAdd(file) : file);
                    } else {
                        params.put(name.group(1),
                                new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                    }
                }
            }
            at = next;
        }
    }

    /** The files sent under this name: none, one or several. */
    static java.util.List<JSONObject> files(Call call, String name) {
        Object value = call.params.get(name);
        return value instanceof JSONArray ? ((JSONArray) value).toJavaList(JSONObject.class)
                : value instanceof JSONObject ? java.util.Collections.singletonList((JSONObject) value)
                : java.util.Collections.<JSONObject>emptyList();
    }
}

package app.net;

import android.text.TextUtils;

import app.http.JsonParser;
import app.util.AesUtil;
import app.util.Logger;
import app.util.RandomKeyUtil;
import app.util.StringCodec;

import org.json.JSONObject;

/**
 * A game-SDK reply: the HTTP status, the envelope's code ("reCode") and message ("reMsg"), the
 * decrypted data as text ({@link #body}) and parsed as the caller's type ({@link #data}).
 */
public class HttpResponse {

    public static final String EMPTY = "";
    public int httpCode;
    public int statusCode;
    public String message = EMPTY;
    public String body = EMPTY;
    public Object data;
    public String rawBody = EMPTY;
    public String sign;

    /**
     * Reads the envelope. Its "data" is AES-encrypted under a key that "sign" carries, encrypted
     * with the server's private key; see app.http.ApiResponse, which reads the same envelope.
     */
    public void parse(String json, Class<?> type) {
        rawBody = json;
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            message = jsonObject.optString("reMsg");
            body = jsonObject.optString("data");
            if (!TextUtils.isEmpty(body)) {
                sign = jsonObject.optString("sign");
                String key = new String(AesUtil.decrypt(StringCodec.decode(sign),
                        StringCodec.decode(System.getProperty("sy233.server.publicKey", ""))));
                body = new String(RandomKeyUtil.decrypt(StringCodec.decode(body), key.getBytes()), "utf-8");
            }
            statusCode = jsonObject.optInt("reCode");
            Logger.log(body);
            if (type != null) {
                try {
                    data = JsonParser.fromJson(body, type);
                } catch (Exception e) {
                    data = JsonParser.fromJsonFallback(body, type);
                }
            }
        } catch (Exception e) {
            statusCode = 1000;
            message = EMPTY;
            e.printStackTrace();
        }
    }
}

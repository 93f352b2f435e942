/*
 * Holds a decoded API reply: parse reads the message, code and data from the JSON, decrypts the
 * data when it is present, then maps it onto dataType. It reverses ApiRequest.signParams by
 * recovering the key from sign.
 */
package app.http;

import android.text.TextUtils;

import org.json.JSONObject;

import app.util.Base64Util;
import app.util.Cipher2;
import app.util.Logger;
import app.util.RsaCrypto;

public class ApiResponse {

    public static final String EMPTY = "";
    /**
     * 服务器返回的消息
     */
    public String message = EMPTY;
    public Object parsedData;
    public int code;
    /**
     * 服务器返回的JSON数据
     */
    public String data = EMPTY;
    public String rawBody = EMPTY;
    public String sign;

    public void parse(String json, Class<?> dataType) {
        rawBody = json;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                message = jsonObject.optString("reMsg");
                data = jsonObject.optString("data");
                if (!TextUtils.isEmpty(data)) {
                    sign = jsonObject.optString("sign");
                    // sign carries the key RSA-encrypted; decrypting it with the public key yields
                    // the bytes that decrypt the Base64 data.
                    String signKey = new String(RsaCrypto.decryptByPublicKey(
                            Base64Util.decode(sign),
                            Base64Util.decode(System.getProperty("sy233.server.publicKey", ""))));
                    String decrypt = new String(Cipher2.decrypt(Base64Util.decode(data), signKey.getBytes()));
                    data = decrypt;
                }
                code = jsonObject.optInt("reCode");
                Logger.log(data);
                if (dataType != null) {
                    try {
                        parsedData = JsonParser.fromJson(data, dataType);
                    } catch (Exception e) {
                        // Used only when the main parser throws.
                        parsedData = JsonParser.fromJsonFallback(data, dataType);
                    }
                }

            } catch (Exception e) {
                // Any failure, including bad JSON or a failed decryption, sets code 1000 and
                // clears the message; an empty body leaves every field at its default.
                code = 1000;
                message = EMPTY;
                e.printStackTrace();
            }
        }

    }

}

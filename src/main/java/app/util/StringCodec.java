package app.util;

/**
 * The game SDK's name for the protocol's Base64 text (the same encoding as {@link Base64Util}).
 */
public class StringCodec {

    public static String encode(byte[] data) {
        return Base64Util.encode(data);
    }

    public static byte[] decode(String text) {
        return Base64Util.decode(text);
    }
}

package util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Encodes a password (or a string to sign) the way the server compares it: the MD5 digest of its
 * UTF-8 bytes as 32 lower-case hex digits.
 */
public class PasswordEncoder {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /** A password that was not asked for (null) stays null, so that it is not sent. */
    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
                out[i * 2 + 1] = HEX[digest[i] & 0x0f];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

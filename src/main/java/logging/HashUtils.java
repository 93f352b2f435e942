/*
 * Both methods take a fresh MD5 digest and hex-encode its 16 bytes. hashFile streams the file in 8
 * KB blocks, so a large file is never held in memory whole.
 */
package logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as 32 lower-case hex digits: of a string's UTF-8 bytes, or of a file's content.
 */
public class HashUtils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String hash(String text) {
        MessageDigest digest = newDigest();
        // Encoding as UTF-8 explicitly keeps the hash independent of the platform's default
        // charset.
        return toHex(digest.digest(text.getBytes(Charset.forName("UTF-8"))));
    }

    /**
     * Gives "" when the file cannot be read.
     */
    public static String hashFile(File file) {
        MessageDigest digest = newDigest();
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            // This is reached only after the whole file is read. A read error anywhere returns ""
            // instead of a partial digest.
            return toHex(digest.digest());
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Each byte gives two digits, high nibble first. Masking with 0x0f undoes sign
            // extension, so the byte 0xA5 gives "a5".
            out[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
            out[i * 2 + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(out);
    }
}

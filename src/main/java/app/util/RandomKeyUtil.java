package app.util;

/**
 * The game SDK's name for the protocol's one-off AES key and cipher (the same as {@link Cipher2}).
 */
public class RandomKeyUtil {

    public static byte[] generateKey() throws Exception {
        return Cipher2.generateKey();
    }

    public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
        return Cipher2.encrypt(data, key);
    }

    public static byte[] decrypt(byte[] data, byte[] key) throws Exception {
        return Cipher2.decrypt(data, key);
    }
}

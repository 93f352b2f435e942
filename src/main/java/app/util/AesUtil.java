package app.util;

/**
 * The game SDK's RSA step of the protocol (the same as {@link RsaCrypto}): the one-off AES key
 * goes out encrypted with the server's public key ({@link #sign}, {@link #encrypt}), and the
 * reply's key comes back encrypted with the server's private key ({@link #decrypt}).
 */
public class AesUtil {

    public static byte[] sign(byte[] key, byte[] publicKey) throws Exception {
        return RsaCrypto.encryptByPublicKey(key, publicKey);
    }

    public static byte[] encrypt(byte[] key, byte[] publicKey) throws Exception {
        return RsaCrypto.encryptByPublicKey(key, publicKey);
    }

    public static byte[] decrypt(byte[] data, byte[] publicKey) throws Exception {
        return RsaCrypto.decryptByPublicKey(data, publicKey);
    }
}

// Stand-in for the app's server: the server side of the app's request protocol (RSA-wrapped AES
// key in "sign", AES-encrypted JSON in "data").
package server;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class Crypto {

    private static final String RSA = "RSA/ECB/PKCS1Padding";
    private static final String AES = "AES/ECB/PKCS5Padding";
    private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private static KeyPair keyPair;
    private static final SecureRandom RANDOM = new SecureRandom();

    private Crypto() {
    }

    /** One key pair for the whole JVM, so a client that read the public key once keeps working. */
    static synchronized KeyPair keyPair() throws Exception {
        if (keyPair == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keyPair = generator.generateKeyPair();
        }
        return keyPair;
    }

    /** The public key as the client reads it: Base64 of the X.509 encoding. */
    static String publicKeyBase64() throws Exception {
        return Base64.getEncoder().encodeToString(keyPair().getPublic().getEncoded());
    }

    /** "sign" of a request: the client's AES key, encrypted with the public key. */
    static byte[] unwrapKey(String sign) throws Exception {
        Cipher cipher = Cipher.getInstance(RSA);
        cipher.init(Cipher.DECRYPT_MODE, keyPair().getPrivate());
        return cipher.doFinal(decodeBase64(sign));
    }

    /** "sign" of a reply: the reply's AES key, encrypted with the private key. */
    static String wrapKey(byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance(RSA);
        cipher.init(Cipher.ENCRYPT_MODE, keyPair().getPrivate());
        return Base64.getEncoder().encodeToString(cipher.doFinal(key));
    }

    /** A reply key: printable, because the client turns it into a String and back into bytes. */
    static byte[] newReplyKey() {
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            key.append(KEY_CHARS.charAt(RANDOM.nextInt(KEY_CHARS.length())));
        }
        return key.toString().getBytes(StandardCharsets.US_ASCII);
    }

    static String decrypt(String base64, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance(AES);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        return new String(cipher.doFinal(decodeBase64(base64)), StandardCharsets.UTF_8);
    }

    static String encrypt(String text, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance(AES);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** Accepts line breaks and the URL-safe alphabet, whichever the client's encoder wrote. */
    static byte[] decodeBase64(String text) {
        String plain = text.trim().replace('-', '+').replace('_', '/');
        return Base64.getMimeDecoder().decode(plain);
    }
}

/*
 * Checks the encryption the app applies to signed requests and the check it applies to replies.
 * Each test uses a freshly made RSA key pair whose public half reaches the app through a system
 * property. The request test opens "sign" and "data" the way a holder of the private key would.
 * The reply test builds envelopes with that private key, or with an unrelated one, and feeds them
 * to ApiResponse.parse.
 */
package app.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.util.Base64Util;
import app.util.Cipher2;
import app.util.RsaCrypto;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The server protocol as the app writes and reads it: a signed request carries its params
 * AES-encrypted in "data" under a one-off key that "sign" carries RSA-encrypted with the server's
 * public key; a reply's data is read only when its sign was made with the server's private key.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SignedProtocolTest {

    /**
     * System property from which the app takes the server's public key as Base64; setting it here
     * means only the test holds the matching private key.
     */
    private static final String KEY_PROPERTY = "sy233.server.publicKey";
    private byte[] serverPrivateKey;

    @Before
    public void setUp() throws Exception {
        Map<String, Object> keys = RsaCrypto.generateKeyPairMap();
        serverPrivateKey = RsaCrypto.getPrivateKeyEncoded(keys);
        System.setProperty(KEY_PROPERTY, Base64Util.encode(RsaCrypto.getPublicKeyEncoded(keys)));
    }

    @After
    public void tearDown() {
        // Cleared so the generated key is not left set for tests that run later in the same JVM.
        System.clearProperty(KEY_PROPERTY);
    }

    @Test
    public void signedParamsOpenOnlyWithTheServersPrivateKey() throws Exception {
        byte[] key = Cipher2.generateKey();
        // The one-off key is 16 ASCII letters or digits, so 16 bytes.
        assertTrue(new String(key, "US-ASCII").matches("[A-Za-z0-9]{16}"));

        Map<String, Object> params = new HashMap<>();
        params.put("gameId", "g1");
        params.put("pageNumber", 2);
        // A null param is not dropped: it arrives as a JSON null.
        params.put("skipped", null);
        Map<String, Object> signed = HttpRequest.signParams(params, key);

        // Both fields come URL-encoded. Each is URL-decoded, then Base64-decoded, then decrypted:
        // sign with RSA and the private key, data with AES under the key that sign yields.
        byte[] sentKey = RsaCrypto.decryptByPrivateKey(
                Base64Util.decode(URLDecoder.decode((String) signed.get("sign"), "utf-8")), serverPrivateKey);
        assertEquals(new String(key, "US-ASCII"), new String(sentKey, "US-ASCII"));
        JSONObject sentParams = new JSONObject(new String(Cipher2.decrypt(
                Base64Util.decode(URLDecoder.decode((String) signed.get("data"), "utf-8")), sentKey), "utf-8"));
        assertEquals("g1", sentParams.getString("gameId"));
        assertEquals(2, sentParams.getInt("pageNumber"));
        assertTrue(sentParams.isNull("skipped"));

        // the header "token" is encrypted under the same one-off key
        Map<String, Object> header = new HashMap<>();
        header.put("uuid", "device-1");
        JSONObject headerJson = new JSONObject(new String(Cipher2.decrypt(Base64Util.decode(
                URLDecoder.decode(HttpRequest.encryptParams(header, key), "utf-8")), sentKey), "utf-8"));
        assertEquals("device-1", headerJson.getString("uuid"));
    }

    @Test
    public void replyIsReadOnlyUnderTheServersSign() throws Exception {
        // parse maps reCode and reMsg to code and message, and maps the decrypted data onto
        // Version's public fields by name.
        String reply = reply(serverPrivateKey, "{\"versionNo\":\"2.0\",\"forceUpdate\":true}");
        ApiResponse response = new ApiResponse();
        response.parse(reply, Version.class);
        assertEquals(200, response.code);
        assertEquals("ok", response.message);
        Version version = (Version) response.parsedData;
        assertEquals("2.0", version.versionNo);
        assertTrue(version.forceUpdate);

        // the same reply signed with another private key is refused
        byte[] otherKey = RsaCrypto.getPrivateKeyEncoded(RsaCrypto.generateKeyPairMap());
        ApiResponse tampered = new ApiResponse();
        tampered.parse(reply(otherKey, "{\"versionNo\":\"2.0\"}"), Version.class);
        // A sign made with any other private key gives code 1000 in place of the envelope's 200,
        // and no parsed data.
        assertEquals(1000, tampered.code);
        assertNull(tampered.parsedData);

        // a reply without data needs no sign
        ApiResponse empty = new ApiResponse();
        // Empty data with no sign field and a null type: code and message are still read.
        empty.parse("{\"reCode\":400,\"reMsg\":\"failed\",\"data\":\"\"}", null);
        assertEquals(400, empty.code);
        assertEquals("failed", empty.message);
    }

    /**
     * Builds a reply envelope as the server would: data is AES-encrypted under a fresh key, and
     * sign is that key encrypted with the given private key. Unlike the request fields, neither is
     * URL-encoded.
     */
    private static String reply(byte[] privateKey, String data) throws Exception {
        byte[] replyKey = Cipher2.generateKey();
        JSONObject envelope = new JSONObject();
        envelope.put("reCode", 200);
        envelope.put("reMsg", "ok");
        envelope.put("data", Base64Util.encode(Cipher2.encrypt(data.getBytes("utf-8"), replyKey)));
        envelope.put("sign", Base64Util.encode(RsaCrypto.encryptByPrivateKey(replyKey, privateKey)));
        return envelope.toString();
    }

    public static class Version {
        public String versionNo;
        public boolean forceUpdate;
    }
}

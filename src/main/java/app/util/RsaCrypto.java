package app.util;

import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

/**
 *
 * RSA公钥/私钥加解密
 *
 */
public abstract class RsaCrypto {

	public static final String ALGORITHM = "RSA";// 非对称加密密钥算法

	private static final String PUBLIC_KEY_NAME = "RSAPublicKey";// 公钥
	private static final String PRIVATE_KEY_NAME = "RSAPrivateKey";// 私钥

	/**
	 * With PKCS#1 v1.5 padding a 2048-bit key gives 256-byte blocks, so one call handles at most
	 * 256 - 11 = 245 bytes of input. Longer input makes doFinal throw rather than split it.
	 */
	private static final int KEY_SIZE = 2048;// 秘钥长度为2048位

	/**
	 * 用私钥解密
	 *
	 * @param data
	 *            源数据
	 * @param key
	 *            秘钥
	 * @return 解密内容
	 * @throws Exception
	 */
	public static byte[] decryptByPrivateKey(byte[] data, byte[] key) throws Exception {

		// The key must be PKCS#8 DER bytes, the format getPrivateKeyEncoded returns for keys from
		// generateKeyPairMap.
		PKCS8EncodedKeySpec pkcsKeySpec = new PKCS8EncodedKeySpec(key);// 使用PKCS8EncodedKeySpec获得秘钥

		KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);// 获得秘钥生成器

		PrivateKey privateKey = keyFactory.generatePrivate(pkcsKeySpec);// 创建私钥

		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

		cipher.init(Cipher.DECRYPT_MODE, privateKey);// 初始化为解密模式

		return cipher.doFinal(data);
	}

	/**
	 * 用公钥解密
	 *
	 * @param data
	 *            源数据
	 * @param key
	 *            秘钥
	 * @return 解密内容
	 * @throws Exception
	 */
	public static byte[] decryptByPublicKey(byte[] data, byte[] key) throws Exception {

		// The key must be X.509 SubjectPublicKeyInfo DER bytes, as returned by
		// getPublicKeyEncoded.
		X509EncodedKeySpec pkcsKeySpec = new X509EncodedKeySpec(key);// 使用X509EncodedKeySpec生成秘钥

		KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);// 构建秘钥生成器

		PublicKey publicKey = keyFactory.generatePublic(pkcsKeySpec);// 生成公开钥

		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

		// This only reverses output of encryptByPrivateKey made with the matching private key. The
		// data must be one whole 256-byte block.
		cipher.init(Cipher.DECRYPT_MODE, publicKey);

		return cipher.doFinal(data);
	}

	/**
	 * 用公钥加密
	 *
	 * @param data
	 *            源数据
	 * @param key
	 *            秘钥
	 * @return 加密内容
	 * @throws Exception
	 */
	public static byte[] encryptByPublicKey(byte[] data, byte[] key) throws Exception {

		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(key);// 使用X509EncodedKeySpec生成秘钥

		KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);

		PublicKey publicKey = keyFactory.generatePublic(keySpec);// 创建公钥

		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

		cipher.init(Cipher.ENCRYPT_MODE, publicKey);// 初始化为加密模式

		return cipher.doFinal(data);
	}

	/**
	 * 用私钥加密
	 *
	 * @param data
	 *            源数据
	 * @param key
	 *            秘钥
	 * @return 加密内容
	 * @throws Exception
	 */
	public static byte[] encryptByPrivateKey(byte[] data, byte[] key) throws Exception {

		PKCS8EncodedKeySpec pkcsKeySpec = new PKCS8EncodedKeySpec(key);// 使用PKCS8EncodedKeySpec生成秘钥

		KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);// 构建秘钥生成器

		PrivateKey privateKey = keyFactory.generatePrivate(pkcsKeySpec);// 生成私钥

		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

		// Anyone with the public key can recover this output, so it shows which key made it rather
		// than hiding the content.
		cipher.init(Cipher.ENCRYPT_MODE, privateKey);

		return cipher.doFinal(data);
	}

	/**
	 * 获得私钥编码格式
	 *
	 * @param keyMap
	 *            秘钥
	 * @return 获得私钥编码格式
	 * @throws Exception
	 */
	public static byte[] getPrivateKeyEncoded(Map<String, Object> keyMap) throws Exception {

		// This throws NullPointerException when the map has no entry under this name.
		Key key = (Key) keyMap.get(PRIVATE_KEY_NAME);

		return key.getEncoded();
	}

	/**
	 * 获得公钥编码格式
	 *
	 * @param keyMap
	 *            秘钥
	 * @return 获得公钥编码格式
	 * @throws Exception
	 */
	public static byte[] getPublicKeyEncoded(Map<String, Object> keyMap) throws Exception {

		Key key = (Key) keyMap.get(PUBLIC_KEY_NAME);

		return key.getEncoded();
	}

	/**
	 * 初始化秘钥
	 */
	public static Map<String, Object> generateKeyPairMap() throws Exception {

		KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(ALGORITHM);// 获得秘钥生成器

		keyPairGenerator.initialize(KEY_SIZE);// 初始化秘钥长度为2048

		KeyPair keyPair = keyPairGenerator.generateKeyPair();// 生成密钥对
		RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic();// 公钥
		RSAPrivateKey privateKey = (RSAPrivateKey) keyPair.getPrivate();// 私钥

		// These two entries are the only ones, and both getters read them back by the same
		// constants.
		Map<String, Object> keyMap = new HashMap<String, Object>(2);// 将密钥对存储在map中

		keyMap.put(PUBLIC_KEY_NAME, publicKey);

		keyMap.put(PRIVATE_KEY_NAME, privateKey);

		return keyMap;
	}
}

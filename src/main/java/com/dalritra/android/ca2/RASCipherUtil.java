/*
 * Encrypts a UTF-8 string for the CA server with its embedded RSA public key and returns the
 * ciphertext as single-line Base64.
 */
package com.dalritra.android.ca2;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 用CA服务器的RSA公钥加密（RSA/ECB/PKCS1Padding，结果为Base64）。
 * 对应的私钥（CA服务器一方解密用）见 stubs/server/ca_keys.txt。
 */
public class RASCipherUtil {

	/** CA服务器的公钥，X.509编码的Base64 */
	private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDFgPy8eo3m8d4EctJiXXbO3xk0wGkDx8tbSKkn/HHgbpXpUHYHsmwX20c1GfkWV1t7K97SRo41v90iq1WCcbVyITCS8/kb9SDaMKN0DrmGc6Hl2FfmCGkCTSUb8npieT5PcmhshFy8zpbz2gPzffOMXVfwTtzSvJk9OPvmvmJdjwIDAQAB";

	/**
	 * The key is rebuilt from its X.509 bytes on each call. PKCS#1 v1.5 padding adds random bytes,
	 * so the same text encrypts differently each time. Input longer than the key size in bytes
	 * minus 11 makes doFinal throw, and plain must not be null.
	 */
	public static String RSA_android_publickey(String plain) throws Exception {
		PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
				new X509EncodedKeySpec(android.util.Base64.decode(PUBLIC_KEY, android.util.Base64.NO_WRAP)));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return Base64.encode(cipher.doFinal(plain.getBytes("UTF-8")));
	}
}

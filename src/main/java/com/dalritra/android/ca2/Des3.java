/*
 * Decrypts Base64 ciphertext from the CA server into a UTF-8 string using fixed key and IV
 * constants; a new Cipher is built on every call, so calls share no cipher state.
 */
package com.dalritra.android.ca2;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * CA服务器应答的3DES解密（DESede/CBC/PKCS5Padding，密文为Base64，明文为UTF-8）。
 * 密钥与向量为CA协议双方共用，CA服务器一方加密时使用同样的值（见 stubs/server/ca_keys.txt）。
 */
public class Des3 {

	private static final String SECRET_KEY = "5UmDvT9de72PaN28YlYjsZ6b";
	private static final String IV = "X0CtaX74";

	/**
	 * 密文为null时返回null。
	 */
	public static String decode(String encryptText) throws Exception {
		if (encryptText == null) {
			return null;
		}
		// DESedeKeySpec needs at least 24 key bytes and uses the first 24; the IV must encode to
		// exactly 8 bytes, the DESede block size.
		DESedeKeySpec spec = new DESedeKeySpec(SECRET_KEY.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("desede").generateSecret(spec),
				new IvParameterSpec(IV.getBytes("UTF-8")));
		// trim() drops surrounding whitespace from the reply; a wrong key or IV, or truncated
		// input, makes doFinal throw, and the exception propagates to the caller.
		byte[] plain = cipher.doFinal(android.util.Base64.decode(encryptText.trim(), android.util.Base64.DEFAULT));
		return new String(plain, "UTF-8");
	}
}

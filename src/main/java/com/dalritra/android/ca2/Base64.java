/*
 * Thin wrapper over android.util.Base64 producing single-line output; RASCipherUtil uses it for
 * its ciphertext.
 */
package com.dalritra.android.ca2;

/**
 * Base64编码（标准字母表，带填充，不换行）。
 */
public class Base64 {

	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}

package com.galravo.jellypop;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the statistics record GameHelper sends to the game's server: AES with the key shared
 * with that server, Base64-encoded.
 */
public class Crypto {
	public static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
	/**
	 * AES takes a key of 16, 24 or 32 bytes, and this one is 16.
	 */
	public static final byte[] KEY = "JellyPop#Stat-06".getBytes();

	/**
	 * The padding rounds the data up to the next multiple of 16 bytes: 20 bytes become 32, which
	 * is 44 Base64 characters with no line breaks.
	 */
	public String encryptAsBase64(byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
		return Base64.encodeToString(cipher.doFinal(data), Base64.NO_WRAP);
	}
}

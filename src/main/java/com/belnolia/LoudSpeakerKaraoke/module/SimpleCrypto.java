package com.belnolia.LoudSpeakerKaraoke.module;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts a hex cipher text made with AES/ECB/PKCS5Padding under a key derived from a seed
 * (the first 16 bytes of the SHA-256 digest of the seed, UTF-8).
 */
public class SimpleCrypto {

	public static String decrypt(String seed, String encrypted) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8"));
		SecretKeySpec key = new SecretKeySpec(digest, 0, 16, "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		return new String(cipher.doFinal(toByte(encrypted.trim())), "UTF-8");
	}

	private static byte[] toByte(String hex) {
		byte[] result = new byte[hex.length() / 2];
		for (int i = 0; i < result.length; i++) {
			result[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return result;
	}
}

package com.belnolia.LoudSpeakerKaraoke.module;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

/**
 * AES/ECB/PKCS5Padding; the key is the MD5 digest of the key string (UTF-8), the cipher text is
 * Base64 without line wraps. Both ends of the web API use this class.
 */
public class AES {
	private static final String TAG = "AES";

	/** Returns null if the text cannot be encrypted. */
	public static String encrypt(String plain, String key) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, getKey(key));
			byte[] out = cipher.doFinal(plain.getBytes("UTF-8"));
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			MyLog.e(TAG, "encrypt " + e.toString());
			return null;
		}
	}

	/** Returns null if the text is not a cipher text made with this key. */
	public static String decrypt(String cipherText, String key) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, getKey(key));
			byte[] out = cipher.doFinal(Base64.decode(cipherText.trim(), Base64.NO_WRAP));
			return new String(out, "UTF-8");
		} catch (Exception e) {
			MyLog.e(TAG, "decrypt " + e.toString());
			return null;
		}
	}

	private static SecretKeySpec getKey(String key) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
		return new SecretKeySpec(digest, "AES");
	}
}

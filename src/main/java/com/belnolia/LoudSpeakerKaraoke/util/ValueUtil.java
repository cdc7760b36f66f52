/*
 * Null-safe emptiness checks; a string of spaces counts as not empty, unlike StringUtils.isBlank.
 */
package com.belnolia.LoudSpeakerKaraoke.util;

import java.util.List;

public class ValueUtil {

	public static boolean isListNotEmpty(List<?> list) {
		return list != null && list.size() > 0;
	}

	public static boolean isStrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isStrNotEmpty(String str) {
		return !isStrEmpty(str);
	}
}

package com.belnolia.LoudSpeakerKaraoke.module;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the text out of an iFlytek dictation (IAT) result.
 */
public class JsonParser {

	/**
	 * {"ws":[{"cw":[{"w":"..."}, ...]}, ...]}: the first candidate word of every segment, joined.
	 * Returns "" for text that is not such a result.
	 */
	public static String parseIatResult(String json) {
		StringBuilder ret = new StringBuilder();
		try {
			JSONArray words = new JSONObject(json).getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				if (items.length() > 0) {
					ret.append(items.getJSONObject(0).getString("w"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret.toString();
	}
}

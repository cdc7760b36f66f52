package com.belnolia.LoudSpeakerKaraoke.http;

import java.net.URLDecoder;

import org.json.JSONObject;

/**
 * Reads the values of the given keys from the top-level object of a JSON text, in key order.
 * An absent key gives "", a nested object or array gives its JSON text. A text that is not a
 * JSON object gives an empty array.
 */
public class Json {

	public String[] getJSON(String json, String[] keys) {
		return getJSON(json, keys, false);
	}

	/** isNeedUrlDecode undoes the URL encoding of string values (see MKJson.paramToJson). */
	public String[] getJSON(String json, String[] keys, boolean isNeedUrlDecode) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);
		} catch (Exception e) {
			return new String[0];
		}
		String[] values = new String[keys.length];
		for (int i = 0; i < keys.length; i++) {
			Object value = jsonObject.opt(keys[i]);
			values[i] = jsonObject.optString(keys[i]);
			if (isNeedUrlDecode && value instanceof String) {
				try {
					values[i] = URLDecoder.decode(values[i], "UTF-8");
				} catch (Exception e) {
				}
			}
		}
		return values;
	}
}

/*
 * Builds a JSON object string from parallel key and value arrays, optionally URL-encoding it with
 * the platform default charset.
 */
package com.belnolia.LoudSpeakerKaraoke.module;

import java.net.URLEncoder;

import org.json.JSONObject;

public class MKJson {
    private static final String TAG = "MKJson";

    public static String paramToJson(String[] keys, String[] values, boolean isNeedUrlEncode){

        JSONObject jsonObject = new JSONObject();
        try {
            // Values are paired with keys by index; if values is shorter, the exception is logged
            // and the pairs added so far are returned.
            for (int i = 0, size = keys.length; i < size; i++) {
                jsonObject.put(keys[i], values[i]);
            }
        } catch (Exception e) {
            MyLog.e(TAG, e.toString());
        }
        if (isNeedUrlEncode) {
            return URLEncoder.encode(jsonObject.toString());
        } else {
            return jsonObject.toString();
        }
    }

}

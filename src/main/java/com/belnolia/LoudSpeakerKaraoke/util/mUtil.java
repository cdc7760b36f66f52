/*
 * Saves and loads single values in the app's private SharedPreferences file named after the
 * package. Integers are stored as strings, so the int loader parses the stored string, and each
 * save uses commit, which writes before returning.
 */
package com.belnolia.LoudSpeakerKaraoke.util;

import android.content.Context;
import android.content.SharedPreferences;

public class mUtil {
	public static void m_SpSave(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString(key, value);
		ed.commit();
	}
	public static void m_SpSave(Context context, String key, int value) {
		SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString(key, String.valueOf(value));
		ed.commit();
	}
	
	public static String m_SpLoad(Context context, String key, String defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		return sp.getString(key, defaultValue);
	}
	/**
	 * A non-numeric string saved under the same key makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	public static int m_SpLoad(Context context, String key, int defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		return Integer.parseInt(sp.getString(key, String.valueOf(defaultValue)));
	}
}

/*
 * Static helpers that read device and app facts through Android services and format times for
 * display. Each lookup catches its own failure and returns an empty string instead of throwing, so
 * callers always get a value to show.
 */
package com.belnolia.LoudSpeakerKaraoke.util;

import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.DisplayMetrics;

public class CommonUtil {

	/** Returns "" if the package cannot be looked up. */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * MAC address as "aa:bb:cc:dd:ee:ff": the wired interface first, then the Wi-Fi one. Returns
	 * "" when none is known.
	 */
	public static String getMacAddr(Context context) {
		// Wired first, then wireless; an exception on one name is caught and the next name is
		// tried.
		String[] names = {"eth0", "wlan0"};
		for (String name : names) {
			try {
				NetworkInterface nif = NetworkInterface.getByName(name);
				byte[] mac = nif == null ? null : nif.getHardwareAddress();
				if (mac != null && mac.length > 0) {
					StringBuilder sb = new StringBuilder();
					for (byte b : mac) {
						if (sb.length() > 0)
							sb.append(':');
						// Masking gives the unsigned byte, so -1 prints as "ff". The colon goes
						// before every byte but the first, which gives six pairs for a six-byte
						// address.
						sb.append(String.format("%02x", b & 0xff));
					}
					return sb.toString();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			// Reached only when neither interface yields a non-empty hardware address.
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			String mac = wifi.getConnectionInfo().getMacAddress();
			if (mac != null)
				return mac;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/** Screen size in pixels under the keys "width" and "height". */
	public static Map<String, Integer> getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		Map<String, Integer> size = new HashMap<String, Integer>();
		size.put("width", dm.widthPixels);
		size.put("height", dm.heightPixels);
		return size;
	}

	public static String getFormatTime(String pattern, long millis) {
		// A new formatter is made for each call, so no formatter is shared between threads; an
		// invalid pattern throws IllegalArgumentException.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
	}

	/** "mm:ss", or "h:mm:ss" from one hour on. */
	public static String secondToFormat(int seconds) {
		// Example: 3725 gives h=1, m=125/60=2 and s=5, so "1:02:05"; 125 gives "02:05". Locale.US
		// keeps the digits ASCII.
		int h = seconds / 3600;
		int m = seconds % 3600 / 60;
		int s = seconds % 60;
		if (h > 0)
			return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
		return String.format(Locale.US, "%02d:%02d", m, s);
	}

	public static String getMechineModel() {
		return Build.MODEL;
	}
}

package com.belnolia.LoudSpeakerKaraoke.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belnolia.LoudSpeakerKaraoke.module.MyLog;

/**
 * Downloads the APK from the set url into the set directory and hands it to the package
 * installer. status is 1 from checkUpdate until the download has ended, then 0.
 */
public class UpdateApp {
	private static final String TAG = "UpdateApp";
	private static final String APK_NAME = "update.apk";

	public volatile int status = 0;
	private Context m_Context;
	private String m_Url;
	private String m_ApkPath;

	public void UpdateAppSetContext(Context context) {
		m_Context = context;
	}

	public void UpdateAppSetUrl(String url) {
		m_Url = url;
	}

	/** The directory the APK is saved in. */
	public void UpdateAppSetApkPath(String apkPath) {
		m_ApkPath = apkPath;
	}

	public void checkUpdate() {
		status = 1;
		new Thread(new Runnable() {
			@Override
			public void run() {
				File apk = new File(m_ApkPath, APK_NAME);
				try {
					if (download(apk)) {
						install(apk);
					}
				} catch (Exception e) {
					MyLog.e(TAG, "update failed " + e.toString());
				}
				status = 0;
			}
		}).start();
	}

	private boolean download(File apk) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(m_Url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				MyLog.e(TAG, "download code " + conn.getResponseCode());
				return false;
			}
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(apk);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) > 0) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
				in.close();
			}
			return true;
		} finally {
			conn.disconnect();
		}
	}

	private void install(File apk) {
		// The file lies in the app's own directory, so the installer must be allowed to read it.
		apk.setReadable(true, false);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		m_Context.startActivity(intent);
	}
}

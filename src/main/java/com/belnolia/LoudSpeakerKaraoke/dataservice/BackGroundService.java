/*
 * Input method service that only logs its creation, start, destruction and each key-up code, and
 * leaves all handling to InputMethodService.
 */
package com.belnolia.LoudSpeakerKaraoke.dataservice;

import android.content.Intent;
import android.inputmethodservice.InputMethodService;
import android.view.KeyEvent;

import com.belnolia.LoudSpeakerKaraoke.module.MyLog;

public class BackGroundService extends InputMethodService {
	private static final String TAG = "BackGroundService";

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		MyLog.i(TAG, String.valueOf(keyCode) + "sddsds");
			// Returning the base result keeps key-up handling unchanged; the log line is the only
			// added behavior.
			return super.onKeyUp(keyCode, event);
	}
	@Override
	public void onCreate() {
		super.onCreate();
		MyLog.i(TAG, "创建了服务------监听按键");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		MyLog.i(TAG, "开启了服务------监听按键");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MyLog.i(TAG, "关闭了服务------监听按键");
	}

}

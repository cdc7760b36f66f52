/*
 * Fetches the app-limit settings for a channel over HTTP on a background thread and caches the
 * result in a static field shared by all instances. getAppLimit returns the cached value when its
 * channel matches. Otherwise it starts a fetch and returns null, and the outcome is reported
 * through myControlUART, which receives 10 after a successful parse.
 */
package com.belnolia.LoudSpeakerKaraoke.dataservice;

import android.content.Context;
import android.util.Log;

import com.belnolia.LoudSpeakerKaraoke.domain.AppLimit;
import com.belnolia.LoudSpeakerKaraoke.http.HttpPostRequest;
import com.belnolia.LoudSpeakerKaraoke.http.Json;
import com.belnolia.LoudSpeakerKaraoke.listenter.MyListener;

public class ApplimitQuery extends MKQuery implements MKNetQuery{
	private final static String TAG = "ApplimitQuery";
	private String m_Url;
	private static AppLimit m_AppLimit;
	private int m_NetQuerying = 0;
	public ApplimitQuery(Context context,MyListener listener, String token) {
		super(context,listener, token);
		m_Url = m_UrlControl.getM_AppLimitUrl();
	}

	public AppLimit getAppLimit(String channel) {
		if (m_AppLimit == null || !m_AppLimit.getChannel().equals(channel)) {
			// m_NetQuerying is set to 1 in the runnable's constructor, on the calling thread. So a
			// second call made before the thread starts does not launch another fetch.
			if(m_NetQuerying == 0){
				new Thread(new appLimitThread(channel)).start();
			}
			return null;
		} else {
			return m_AppLimit;
		}
	}

	class appLimitThread implements Runnable {
		private String channel;

		public appLimitThread(String channel) {
			m_NetQuerying = 1;
			this.channel = channel;
		}

		@Override
		public void run() {
			String key[] = { "channel" };
			String value[] = { channel };
			String jsonKey[] = { "status", "errorCode", "update", "limit",
					"time", "playad" };
			HttpPostRequest postMobile = new HttpPostRequest();
			int res = postMobile.requestHttp(m_Url, key, value);
			String webContent = postMobile.getWebContext();
			Log.d(TAG , "---->webContent:"+webContent);
			if (res == 1 && webContent != null
					&& webContent.trim().length() > 0) {
				try {
					Json json = new Json();
					String array[] = json.getJSON(webContent, jsonKey);
					// A status of "0" means the server reported an error. Its errorCode, when
					// present, is passed on with code 1.
					if (array[0].equals("0")) {
						m_NetQuerying = 0;
						if (array[1].trim().length() > 0) {
							myControlUART(1, array[1].trim());
						} else {
							Log.e(TAG, "array[0].equals(0) error");
							myControlUART(1, "array[0] = " + array[0]);
						}
					} else {
						// Any other status parses update, limit, time and playad as ints. A
						// non-numeric value lands in the catch below and is reported with code 2.
						m_NetQuerying = 0;
						m_AppLimit = new AppLimit(Integer.parseInt(array[2]),
								Integer.parseInt(array[3]), Integer
										.parseInt(array[4]), Integer
										.parseInt(array[5]), channel);
						myControlUART(10, 0);
					}
				} catch (Exception e) {
					e.printStackTrace();
					m_NetQuerying = 0;
					myControlUART(2, e.toString());
				}
			} else {
				m_NetQuerying = 0;
				myControlUART(31, "res = " + res);
			}
		}
	}
}

/*
 * Fetches the header details of one ranking and caches the result in a static field shared by all
 * instances. getRankInfo returns the cached item when its rank type matches and isForbid is false.
 * Otherwise it starts a worker, unless one is already running, and returns null. The worker posts
 * an encrypted request with the rank type. It parses the header fields, the tip lists and the
 * optional song ids into a new RankItem, then sends MSG_ID_DATA_READY with the rank type as
 * payload.
 */
package com.belnolia.LoudSpeakerKaraoke.dataservice;

import android.content.Context;
import android.util.Log;

import com.belnolia.LoudSpeakerKaraoke.domain.RankItem;
import com.belnolia.LoudSpeakerKaraoke.http.HttpPostRequest;
import com.belnolia.LoudSpeakerKaraoke.http.Json;
import com.belnolia.LoudSpeakerKaraoke.listenter.MyListener;
import com.belnolia.LoudSpeakerKaraoke.module.AES;
import com.belnolia.LoudSpeakerKaraoke.module.MKJson;
import com.belnolia.utils.MKLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankQueryInfo extends MKQuery implements MKNetQuery {

	/**
	 * Busy flag for this instance: the worker's constructor sets it to 1, and each outcome of run
	 * sets it back to 0.
	 */
	private int m_NetQuerying = 0;
	/**
	 * Field initializers run after the super constructor, so m_UrlControl must already be set by
	 * then.
	 */
	private String m_Url = m_UrlControl.get_RankInfoUrl();

	public RankQueryInfo(Context context, MyListener listener, String token) {
		super(context, listener, token);
	}

	/**
	 * Static, so the last fetched ranking is visible to every instance, and each successful fetch
	 * replaces it.
	 */
	private static RankItem m_RankItem = null;

	/**
	 * 获取榜单信息，isForbid 为 true 时废弃缓存数据重新获取
	 */
	public RankItem getRankInfo(int rankType, boolean isForbid) {
		RankItem result = null;
		// 不废弃并且内存中已有缓存
		if (!isForbid && m_RankItem != null
				&& m_RankItem.getM_RankType() == rankType) {
			result = m_RankItem;
		} else if (m_NetQuerying != 1) {
			new Thread(new myThread(rankType)).start();
		}
		return result;
	}

	public class myThread implements Runnable {
		int rankType;

		public myThread(int rankType) {
			this.rankType = rankType;
			m_NetQuerying = 1;
		}

		public void run() {
			String[] tmpkey = { "type", "rankType", "t" };
			// "type" is always "1" here; the requested ranking goes under its own "rankType" key.
			String[] tmpvalue = { "1", String.valueOf(rankType),
					String.valueOf(System.currentTimeMillis()) };
			String[] key = { "userid", "uid", "webContent" };
			String[] value = { mUserUtil.m_GetUidStr(), mUserUtil.m_GetToken(),
					AES.encrypt(MKJson.paramToJson(tmpkey, tmpvalue, true), mUserUtil.m_GetToken()) };
			String[] jsonKey = { "status", "errorCode" };
			String[] jsonKey2 = { "rankType", "rankId", "rankName",
					"songTotal", "userTotal", "startTime", "endTime", "picUrl",
					"picMd5", "smallImgUrl", "smallImgMd5", "limit", "songs" };
			HttpPostRequest postMobile = new HttpPostRequest();
			int res = postMobile.requestHttp(m_Url, key, value);
			String webContent = postMobile.getWebContext();
			MKLog.debug("webContent = " + webContent);
			if (res == 1 && (webContent != null)
					&& (webContent.trim().length() > 0)) {
				try {
					Json json = new Json();
					String[] array = json.getJSON(webContent, jsonKey);
					// Any status other than "0" counts as success; the header fields are read from
					// the top level of the reply.
					if (!array[0].equals("0")) {
						// 解析表头
						array = json.getJSON(webContent, jsonKey2);
						
						// 解析敬告
						JSONObject jsonObject = new JSONObject(webContent);
						JSONArray warnings_array = jsonObject
								.getJSONArray("tips");
						List<RankItem.RankTip> tips = new ArrayList<RankItem.RankTip>();
						for (int j = 0; j < warnings_array.length(); j++) {
							JSONObject warnings_obj = warnings_array
									.getJSONObject(j);
							String title = warnings_obj.getString("title");
							JSONArray jsonArray2 = warnings_obj
									.getJSONArray("content");
							List<String> list = new ArrayList<String>();
							for (int j2 = 0; j2 < jsonArray2.length(); j2++) {
								list.add(jsonArray2.getString(j2));
							}
							
							RankItem.RankTip item = new RankItem.RankTip(title, list);
							tips.add(item);
						}

						// 解析歌曲
						String songs = array[12];
						List<Integer> songIds = new ArrayList<Integer>();
						// 0不显示，1显示
						if ("1".equals(array[11])) {
							String[] ins = songs.split(",");
							for (String in : ins) {
								songIds.add(Integer.parseInt(in));
							}
						}

						// Position is 0, because this query holds a single item rather than a
						// page.
						m_RankItem = new RankItem(0, Integer.valueOf(array[0]),
								Integer.valueOf(array[1]), array[2],
								Integer.valueOf(array[3]),
								Integer.valueOf(array[4]),
								Long.valueOf(array[5]), Long.valueOf(array[6]),
								array[7], array[8], array[9], array[10], tips,
								Integer.parseInt(array[11]), songIds);
						m_NetQuerying = 0;
						// The payload is the rank type, so the listener can tell which ranking is
						// now cached.
						myControlUART(MyListener.MSG_ID_DATA_READY, Integer.valueOf(rankType));
					} else {
						m_NetQuerying = 0;
						if (array[1].trim().length() > 0) {
							myControlUART(MyListener.MSG_ID_ERROR_CODE, array[1]
									.trim());
						} else {
							Log.e(TAG, "array[0].equals(0) error");
							myControlUART(MyListener.MSG_ID_ERROR_CODE,
									"array[0] = " + array[0]);
						}
					}
					// Both outcomes of the status check end here; the catch below runs only when
					// parsing throws.
					return;
				} catch (Exception e) {
					// Missing tips, a bad number or a malformed reply all end here, and the busy
					// flag is cleared so a later call can retry.
					e.printStackTrace();
					m_NetQuerying = 0;
					myControlUART(MyListener.MSG_ID_ERROR_STRING,
							e.toString());
				}
			} else {
				m_NetQuerying = 0;
				myControlUART(MyListener.MSG_ID_RELOAD, "res = " + res);
			}
		}
	}
}

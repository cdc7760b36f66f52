/*
 * Loads a ranking list page by page from the server and keeps a window of items cached in
 * m_RankList. The constructor maps rank types 1, 2 and 3 to query codes 61, 62 and 63 for the base
 * class, with 61 as the default. The request itself sends the unmapped rank type. getOnePage
 * serves a page from the cache when the window [m_ItemFrom, m_ItemFrom + m_ItemCount) covers it,
 * or when it is the short final page. Otherwise it starts a worker that fetches m_PageSize *
 * m_CachePage items from the page's start and returns null. The worker refills the window and the
 * totals, then sends MSG_ID_DATA_READY so that the caller can ask again. m_NetQuerying and
 * m_Inited are shared between the caller and the worker.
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankQuery extends MKNetListQuery {
	String TAG = "RankQuery";

	/**
	 * 获取点歌榜
	 */
	public static final int RANKQURE_TYPE_CURRENT_RANK = 1;
	/**
	 * 获取正在举行的榜单
	 */
	public static final int RANKQURE_TYPE_RANK_ING = 2;
	/**
	 * 获取前一关闭的榜单
	 */
	public static final int RANKQURE_TYPE_RANK_END = 3;

	private int m_RankType = 0;

	private List<RankItem> m_RankList = null;

	private static int parseQueryType(int para) {
		int type = 61;
		switch (para) {
		case RANKQURE_TYPE_CURRENT_RANK:
			type = 61;
			break;
		case RANKQURE_TYPE_RANK_ING:
			type = 62;
			break;
		case RANKQURE_TYPE_RANK_END:
			type = 63;
			break;
		}
		return type;
	}

	public RankQuery(Context context, MyListener listener, int rankType,
			int pageSize, String token) {
		super(context, listener, parseQueryType(rankType), 0, "", pageSize,
				token);
		this.m_RankType = rankType;
		m_RankList = new ArrayList<RankItem>();
	}

	@Override
	public List<Object> getOnePage(int pageIndex) {
		List<Object> oList = null;
		// While a fetch is in flight, nothing is served and no new fetch starts, so the method
		// returns null.
		if (m_NetQuerying == 0) {
			// The page must start inside the cached window, and the cache must have finished
			// loading.
			if ((m_PageSize * pageIndex >= m_ItemFrom) && (m_Inited == 1)) {
				// Example with page size 10, window from 20 and count 30: page 3 covers items
				// 30–39. Its end, 40, is within 50, so it is copied from list positions 10–19.
				if ((m_PageSize * pageIndex + m_PageSize) <= (m_ItemFrom + m_ItemCount)) {
					// Cache OK
					oList = new ArrayList<Object>();
					for (int i = 0; i < m_PageSize; i++) {
						oList.add(m_RankList.get(m_PageSize * pageIndex + i
								- m_ItemFrom));
					}
					return oList;
				}
				// Final page case: the page runs past the total and the window reaches the total.
				// With total 25 and page size 10, page 2 takes 25 - 20 = 5 items.
				if (((m_PageSize * pageIndex + m_PageSize) > m_itemTotal)
						&& ((m_ItemFrom + m_ItemCount) >= m_itemTotal)) {
					// 最后一页
					oList = new ArrayList<Object>();
					for (int i = 0; i < (m_itemTotal - m_PageSize * pageIndex); i++) {
						oList.add(m_RankList.get(m_PageSize * pageIndex + i
								- m_ItemFrom));
					}
					return oList;
				}
			}

			// Cache Err
			new Thread(new myThread(m_PageSize * pageIndex, m_PageSize
					* m_CachePage)).start();
		}
		// Null means a fetch was started or one was already running; the caller waits for
		// MSG_ID_DATA_READY and asks again.
		return oList;
	}

	public class myThread implements Runnable {
		int From;
		int Count;

		public myThread(int From, int Count) {
			this.From = From;
			this.Count = Count;
			// The flag is set on the caller's thread, before start(), so the next getOnePage call
			// already sees the fetch as busy.
			m_NetQuerying = 1;
		}

		public void run() {
			String[] tmpkey = { "type", "from", "count", "t" };
			// Sends m_RankType as the caller gave it; the mapped 61–63 code was passed only to the
			// base constructor.
			String[] tmpvalue = { String.valueOf(m_RankType),
					String.valueOf(From), String.valueOf(Count),
					String.valueOf(System.currentTimeMillis()) };
			String[] key = { "userid", "uid", "webContent" };
			String[] value = {
					mUserUtil.m_GetUidStr(),
					mUserUtil.m_GetToken(),
					AES.encrypt(
							MKJson.paramToJson(tmpkey, tmpvalue, true),
							mUserUtil
									.m_GetToken()) };
			String[] jsonKey = { "status", "errorCode", "total", "from", "count" };
			// This key order fixes the array indexes used below: 0–10 are the header fields, 11 is
			// "limit" and 12 is "songs".
			String[] jsonKey2 = { "rankType", "rankId", "rankName",
					"songTotal", "userTotal", "startTime", "endTime", "picUrl",
					"picMd5", "smallImgUrl", "smallImgMd5", "limit", "songs" };
			String[] ss = {"title","comtent"};// 敬告、注意字段
			HttpPostRequest postMobile = new HttpPostRequest();
			int res = postMobile.requestHttp(m_Url, key, value);
			String webContent = postMobile.getWebContext();
			if (res == 1 && (webContent != null)
					&& (webContent.trim().length() > 0)) {
				Json json = new Json();
				String[] array = json.getJSON(webContent, jsonKey);
				// A status of "0" is a server error; the cache and its counters are left as they
				// were.
				if (array[0].equals("0")) {
					m_NetQuerying = 0;
					if (array[1].trim().length() > 0) {
						Log.e(TAG, array[1]);
						myControlUART(MyListener.MSG_ID_ERROR_CODE, array[1]
								.trim());
					} else {
						Log.e(TAG, "array[0].equals(0) error");
						myControlUART(MyListener.MSG_ID_ERROR_CODE, "array[0] = "
								+ array[0]);
					}
					return;
				} else {
					// m_Inited stays 0 until every item parses, so a parse failure leaves the
					// cache marked unusable.
					m_Inited = 0;
					m_itemTotal = Integer.valueOf(array[2]);
					m_ItemFrom = Integer.valueOf(array[3]);
					m_ItemCount = Integer.valueOf(array[4]);
					m_RankList.clear();
					//解析出积分榜信息
					if (m_ItemCount > 0) {
						try {
							JSONObject jsonObject = new JSONObject(webContent);
							JSONArray jsonArray = jsonObject
									.getJSONArray("items");
							// Stops at the JSON array's length or at the reported count, whichever
							// is smaller.
							for (int i = 0; i < jsonArray.length()
									&& i < m_ItemCount; i++) {
								JSONObject object = jsonArray.getJSONObject(i);
								array = json.getJSON(object.toString(),
										jsonKey2);
								
								// 解析敬告
								JSONArray warnings_array = object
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
								String songs = array[12];
								List<Integer> songIds = new ArrayList<Integer>();
								//0不显示，1显示
								if("1".equals(array[11])){
									String[] ins = songs.split(",");
									for(String in : ins){
										songIds.add(Integer.parseInt(in));
									}
								}
								// Each item gets its absolute position, m_ItemFrom + i, not its
								// index within this reply.
								m_RankList
										.add(new RankItem(
												m_ItemFrom + i, Integer
														.valueOf(array[0]),
												Integer.valueOf(array[1]),
												array[2],
												Integer.valueOf(array[3]),
												Integer.valueOf(array[4]),
												Long.valueOf(array[5]),
												Long.valueOf(array[6]),
												array[7], array[8], array[9],
												array[10],tips, Integer.parseInt(array[11]), songIds));
							}
							m_NetQuerying = 0;
							m_Inited = 1;
							myControlUART(MyListener.MSG_ID_DATA_READY, Integer.valueOf(0));
						} catch (JSONException | NumberFormatException e) {
							e.printStackTrace();
							m_NetQuerying = 0;
							myControlUART(MyListener.MSG_ID_ERROR_STRING,
									e.toString());
						}
					} else {
						// A reported count of zero still marks the cache as loaded, with an empty
						// list.
						m_Inited = 1;
						m_NetQuerying = 0;
						myControlUART(MyListener.MSG_ID_DATA_READY, Integer.valueOf(0));
					}
				}
			} else {
				m_NetQuerying = 0;
				myControlUART(MyListener.MSG_ID_RELOAD, "res = " + res);
			}
		}
	}

}

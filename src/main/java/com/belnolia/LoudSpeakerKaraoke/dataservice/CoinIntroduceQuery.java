/*
 * Serves pages of coin-introduction items from an in-memory window and refills that window over
 * HTTP on a background thread. getOnePage copies a page out of the window when the window covers
 * it. Otherwise it starts myThread for three pages and returns null. myThread replaces the window
 * and the total, from and count fields from the response, then reports through myControlUART.
 * m_NetQuerying is set before the thread starts and cleared on every outcome, so a second fetch
 * cannot start while one runs.
 */
package com.belnolia.LoudSpeakerKaraoke.dataservice;

import android.content.Context;
import android.util.Log;

import com.belnolia.LoudSpeakerKaraoke.domain.CoinIntroduceItem;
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

public class CoinIntroduceQuery extends MKNetListQuery {
	private String TAG = "CoinIntroduceQuery";
	public static final int COIN_INTRODUCE = 1;
	
	private int m_CoinIntroduceType = 0;
	private List<CoinIntroduceItem> m_CoinIntroduceList = null;
	
	private int m_CachePage = 3;

	public CoinIntroduceQuery(Context context, MyListener listener, int type, String firstword, int pageSize, String token) {
		super(context, listener, 101, 0, firstword, pageSize, token);
		m_CoinIntroduceType = type;
		m_CoinIntroduceList = new ArrayList<CoinIntroduceItem>();
	}

	@Override
	public List<Object> getOnePage(int page) {
		int From, Count;
		int TempStartIndex;
		List<Object> mList = null;
		
		if (m_NetQuerying == 0) {
			// The window holds absolute items m_ItemFrom to m_ItemFrom + m_ItemCount - 1 and is
			// usable only after a parse set m_Inited to 1. Example: page size 10, m_ItemFrom 30,
			// m_ItemCount 30, page 4 needs items 40 to 49, which end at 50 ≤ 60, so list indices
			// 10 to 19 are returned.
			if (page * m_PageSize >= m_ItemFrom && m_Inited == 1) {
				// need not create new http query
				if (page * m_PageSize + m_PageSize <= m_ItemFrom + m_ItemCount) {
					// whole page can be cached
					TempStartIndex = page * m_PageSize;
					mList = new ArrayList<Object>();
					for (int i = 0; i < m_PageSize; i++) {
						mList.add(m_CoinIntroduceList.get(TempStartIndex - m_ItemFrom + i));
					}
					
					return mList;
				}
				else {
					// not whole page can be cached
					if (page * m_PageSize + m_PageSize > m_itemTotal && m_ItemFrom + m_ItemCount >= m_itemTotal) {
						// page reaches the end, and all remaining items are cached
						TempStartIndex = page * m_PageSize;
						mList = new ArrayList<Object>();
						// Final short page: with total 45 and page size 10, page 4 copies 45 - 40
						// = 5 items.
						for (int i = 0; i < m_itemTotal - page * m_PageSize; i++) {
							mList.add(m_CoinIntroduceList.get(TempStartIndex - m_ItemFrom + i));
						}							
					}
					else {
						// new http query to cache page
						From = page * m_PageSize;	
						// Prefetches m_CachePage pages from the requested page's start, e.g. 30
						// items from 40. The caller gets null now and learns of the data through
						// the listener.
						Count = m_PageSize * m_CachePage;
						new Thread(new myThread(From, Count)).start();
					}
				}
			}
			else {
				// new http query to cache page
				From = page * m_PageSize;	
				Count = m_PageSize * m_CachePage;
				new Thread(new myThread(From, Count)).start();
			}
		}
		return mList;
	}
	
	public class myThread implements Runnable {
		int From;
		int Count;
		
		public myThread(int from, int count) {
			From = from;
			Count = count;
			
			// Set on the calling thread before start(), so a getOnePage call made before run()
			// begins already sees a fetch in progress.
			m_NetQuerying = 1;
		}

		@Override
		  public void run() {

			// query http
			String[] tmpkey = {"type", "firstWord", "from", "count", "t"};
			String[] tmpvalue = {(String.valueOf(m_CoinIntroduceType)), m_FirstWordString, String.valueOf(From), String.valueOf(Count), String.valueOf(System.currentTimeMillis())};
			
			String[] key = { "userid", "uid", "webContent" };
			// The inner parameters, including the current time as t, become JSON encrypted with
			// the user's token. The token also goes in plain form as uid.
			String[] value = { mUserUtil.m_GetUidStr(), mUserUtil. m_GetToken(), AES.encrypt(MKJson.paramToJson(tmpkey, tmpvalue, true), mUserUtil.m_GetToken())};
			
			int res;
			HttpPostRequest postMobile = new HttpPostRequest();

			res = postMobile.requestHttp(m_Url, key, value);
			String webContent = postMobile.getWebContext();

			//分析加密的JSON，返回 String 数组便于获取JSON内容
			//获取解密的json中的status等
			String[] jsonKey = { "status","errorCode","total","from","count"};

			if (res == 1 && webContent != null && webContent.trim().length() > 0) {
				Json json = new Json();
				String[] array = json.getJSON(webContent, jsonKey);
				// Only status "0" counts as failure, and any other value is taken as success. A
				// failure sends errorCode, or the status itself when errorCode is blank.
				if (array[0].equals("0")) {
					m_NetQuerying = 0;
					if (array[1].trim().length() > 0) {
						Log.e(TAG, array[1]);
						myControlUART(MyListener.MSG_ID_ERROR_CODE, array[1].trim());
					}
					else {
						Log.e(TAG, "array[0].equals(0) error");
						myControlUART(MyListener.MSG_ID_ERROR_CODE, "array[0] = " + array[0]);
					}
				}
				else {
					// 成功请求，取出json内容即可
					m_itemTotal = Integer.valueOf(array[2]);
					m_ItemFrom = Integer.valueOf(array[3]);
					m_ItemCount = Integer.valueOf(array[4]);
					
					m_CoinIntroduceList.clear();
					
					if (m_ItemCount > 0 ) {
						try {

							JSONObject jsonObject = new JSONObject(webContent);
							JSONArray jsonArray = jsonObject.getJSONArray("items");

							//读取items
							for (int i = 0; i < jsonArray.length() && i < m_ItemCount; i++) {
								List<String> contentList = new ArrayList<String>();
								
								JSONObject jo = jsonArray.getJSONObject(i);
								
								//读取内部的"contents"
								JSONArray singerArray = jo.getJSONArray("contents");
								for(int t = 0; t < singerArray.length(); t++) {
									contentList.add(singerArray.getString(t));
								}
								
								// Each item keeps its absolute position m_ItemFrom + i. At most
								// m_ItemCount items are read even if the array is longer.
								m_CoinIntroduceList.add(new CoinIntroduceItem(m_ItemFrom + i, jo.getString("title"), contentList));
							}	
							m_Inited = 1;
							
							m_NetQuerying = 0;
							myControlUART(MyListener.MSG_ID_DATA_READY, Integer.valueOf(0));							

						} catch (JSONException e) {
							e.printStackTrace();
							
							// Clearing m_Inited makes the next getOnePage fetch again instead of
							// reading the partly filled list.
							m_Inited = 0;
							m_NetQuerying = 0;
							myControlUART(MyListener.MSG_ID_ERROR_STRING, e.toString());
						}
						
					}
					else {
						m_Inited = 1;
						m_NetQuerying = 0;
						myControlUART(MyListener.MSG_ID_DATA_READY, Integer.valueOf(0));							
					}

				}
			} else {
				// A failed request or empty body asks the listener to reload and leaves the window
				// and counts unchanged.
				m_NetQuerying = 0;
				myControlUART(MyListener.MSG_ID_RELOAD, "res = " + res);							
			}
		    
		  }
		}
}

/*
 * Serves pages of medal ("metal") introduction items, each with its list of honors. The items come
 * from a window fetched over HTTP on a background thread. getOnePage copies a page from the window
 * when it is covered. Otherwise it starts myThread for three pages and returns null. myThread
 * rebuilds the window and the total, from and count fields, then reports through myControlUART.
 * m_NetQuerying is set before the thread starts and cleared on every outcome, so one fetch runs at
 * a time.
 */
package com.belnolia.LoudSpeakerKaraoke.dataservice;

import android.content.Context;
import android.util.Log;

import com.belnolia.LoudSpeakerKaraoke.domain.HonorIntroduceItem;
import com.belnolia.LoudSpeakerKaraoke.http.HttpPostRequest;
import com.belnolia.LoudSpeakerKaraoke.http.Json;
import com.belnolia.LoudSpeakerKaraoke.listenter.MyListener;
import com.belnolia.LoudSpeakerKaraoke.module.AES;
import com.belnolia.LoudSpeakerKaraoke.module.MKJson;
import com.belnolia.LoudSpeakerKaraoke.module.MyLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HonorIntroduceQuery extends MKNetListQuery {
	private String TAG = "HonorIntroduceQuery";
	
	public static final int METAL_INTRODUCE = 1;
	
	private int m_HonorIntroduceType = 0;
	private List<HonorIntroduceItem> m_HonorIntroduceList = null;
	
	private int m_CachePage = 3;
	
	public HonorIntroduceQuery(Context context, MyListener listener, int type, String firstword, int pageSize, String token) {
		super(context, listener, 102, 0, firstword, pageSize, token);
		m_HonorIntroduceType = type;
		m_HonorIntroduceList = new ArrayList<HonorIntroduceItem>();
	}

	@Override
	public List<Object> getOnePage(int page) {
		int From, Count;
		int TempStartIndex;
		List<Object> mList = null;
		
		Log.i(TAG, "getOnePage page = " + page + ", m_NetQuerying = " + m_NetQuerying);
		if (m_NetQuerying == 0) {
			// The window covers absolute items m_ItemFrom to m_ItemFrom + m_ItemCount - 1 after a
			// parse set m_Inited to 1. Example: page size 10, m_ItemFrom 30 and m_ItemCount 30;
			// page 4 ends at 50 ≤ 60, so list indices 10 to 19 are copied.
			if (page * m_PageSize >= m_ItemFrom && m_Inited == 1) {
				// need not create new http query
				if (page * m_PageSize + m_PageSize <= m_ItemFrom + m_ItemCount) {
					// whole page can be cached
					TempStartIndex = page * m_PageSize;
					mList = new ArrayList<Object>();
					for (int i = 0; i < m_PageSize; i++) {
						mList.add(m_HonorIntroduceList.get(TempStartIndex - m_ItemFrom + i));
					}
					Log.i(TAG, "metalIntroduceList.size 1 = " + mList.size());
				}
				else {
					// not whole page can be cached
					if (page * m_PageSize + m_PageSize > m_itemTotal && m_ItemFrom + m_ItemCount >= m_itemTotal) {
						// page reaches the end, and all remaining items are cached
						TempStartIndex = page * m_PageSize;
						mList = new ArrayList<Object>();
						// Final short page: total 45, page size 10 and page 4 give 45 - 40 = 5
						// items, served only when the window reaches the total.
						for (int i = 0; i < m_itemTotal - page * m_PageSize; i++) {
							mList.add(m_HonorIntroduceList.get(TempStartIndex - m_ItemFrom + i));
						}							
						Log.i(TAG, "metalIntroduceList.size 2 = " + mList.size());
					}
					else {
						// new http query to cache page
						From = page * m_PageSize;	
						// Three pages from the requested page's start, e.g. 30 items from 40.
						// mList stays null and the result arrives through the listener.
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
		if (mList != null) {
			Log.i(TAG, "metalIntroduceList.size = " + mList.size());
		}
		Log.i(TAG, "getOnePage. end");
		
		return mList;
	}
	
	public class myThread implements Runnable {
		int From;
		int Count;
		
		public myThread(int from, int count) {
			From = from;
			Count = count;
			
			// Set on the calling thread before start(), so a repeated getOnePage call before run()
			// begins starts no second fetch.
			m_NetQuerying = 1;
			
			MyLog.i(TAG, "new myThread, From = " + From);
		}

		@Override
		  public void run() {

			// query http
			String[] tmpkey = {"type", "firstWord", "from", "count", "t"};
			String[] tmpvalue = {(String.valueOf(m_HonorIntroduceType)), m_FirstWordString, String.valueOf(From), String.valueOf(Count), String.valueOf(System.currentTimeMillis())};
			
			String[] key = { "userid", "uid", "webContent" };
			// The inner parameters, with the current time as t, become JSON encrypted with the
			// user's token. The token also goes in plain form as uid.
			String[] value = { mUserUtil.m_GetUidStr(), mUserUtil. m_GetToken(), AES.encrypt(MKJson.paramToJson(tmpkey, tmpvalue, true), mUserUtil.m_GetToken())};
			
			int res;
			HttpPostRequest postMobile = new HttpPostRequest();

			res = postMobile.requestHttp(m_Url, key, value);
			String webContent = postMobile.getWebContext();

			/**分析加密的JSON，返回 String 数组便于获取JSON内容
			/**
			 * 荣誉介绍
返回参数	说明
status	成功：1
失败：0
errorCode	请求失败错误代码
total	总条数
from	开始位置
count	条数
items.metalIndex	勋章索引
items.metalDescribe	勋章描写
items.metalName	勋章名
items.honors.honorIndex	荣誉索引
items.honors.honorTip	荣誉描写
items.honors.honorName	荣誉名
items.honors.picUrl	勋章图片URL
items.honors.picMd5	MD5
 */

			//获取解密的json中的status等
        	String[] jsonKey = { "status","errorCode","total","from","count"};
        	
        	String[] jsonKey2 = { "metalIndex","metalDescribe","metalName"};
        	
        	String[] jsonKey3 = { "honorIndex","honorTip","honorName", "picUrl", "picMd5"};
        	

			if (res == 1 && webContent != null && webContent.trim().length() > 0) {
				Json json = new Json();
				String[] array = json.getJSON(webContent, jsonKey);
				// Only status "0" is failure; any other value is treated as success. Failure sends
				// errorCode, or the status when errorCode is blank.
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
					
					// The previous window is dropped before parsing, so a failed parse leaves an
					// empty list.
					m_HonorIntroduceList.clear();
					
					if (m_ItemCount > 0 ) {
						try {

							JSONObject jsonObject = new JSONObject(webContent);
							JSONArray jsonArray = jsonObject.getJSONArray("items");

							//读取items
							for (int i = 0; i < jsonArray.length() && i < m_ItemCount; i++) {
								List<HonorIntroduceItem.HonorItem> honorList = new ArrayList<HonorIntroduceItem.HonorItem>();
								
								JSONObject jo = jsonArray.getJSONObject(i);
								
								// array is reused here: the header values were already stored, so
								// it now holds metalIndex, metalDescribe and metalName for this
								// item.
								array = json.getJSON(jo.toString(), jsonKey2);
								
								//读取内部的"honors"
								JSONArray honorsArray = jo.getJSONArray("honors");
								for(int t = 0; t < honorsArray.length(); t++) {
									// Each honor is read back as a string and reparsed into its
									// own object before its five fields are pulled out.
									JSONObject lo = new JSONObject(honorsArray.getString(t));
								
									String[] array2 = json.getJSON(lo.toString(), jsonKey3);
								
									// Field order: honorIndex as int, picUrl, picMd5, honorName,
									// honorTip. A non-numeric honorIndex throws into the catch
									// below.
									honorList.add(new HonorIntroduceItem.HonorItem(Integer.valueOf(array2[0]).intValue(), array2[3], array2[4], array2[2], array2[1]));	
								}	
								
								// Position is the absolute m_ItemFrom + i; no more than
								// m_ItemCount items are read even if the array is longer.
								m_HonorIntroduceList.add(new HonorIntroduceItem(m_ItemFrom + i, Integer.valueOf(array[0]).intValue(), array[1], array[2], honorList));
							}	
							m_Inited = 1;
							
							m_NetQuerying = 0;
							MyLog.i(TAG, "线程请求数据完毕，开始发消息");
							myControlUART(MyListener.MSG_ID_DATA_READY, Integer.valueOf(0));							

						} catch (Exception e) {
							MyLog.i(TAG, "异常，开始发消息");
							e.printStackTrace();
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
				// Request failure or an empty body asks the listener to reload; m_Inited and the
				// old counts are left as they were.
				m_NetQuerying = 0;
				myControlUART(MyListener.MSG_ID_RELOAD, "res = " + res);							
			}
		    
		  }
		}
}

/*
 * Pages through a medal-introduction list fetched from the server. getOnePage serves a page from
 * the cached window when it can. Otherwise it starts myThread for m_CachePage pages from that page
 * and returns null. The thread replaces the cache, sets total, from and count, and sends
 * MSG_ID_DATA_READY so the caller can ask again. While a request is in flight, getOnePage returns
 * null and starts nothing.
 */
package com.belnolia.LoudSpeakerKaraoke.dataservice;

import android.content.Context;
import android.util.Log;

import com.belnolia.LoudSpeakerKaraoke.domain.MetalIntroduceItem;
import com.belnolia.LoudSpeakerKaraoke.http.HttpPostRequest;
import com.belnolia.LoudSpeakerKaraoke.http.Json;
import com.belnolia.LoudSpeakerKaraoke.listenter.MyListener;
import com.belnolia.LoudSpeakerKaraoke.module.MyLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MetalIntroduceQuery extends MKNetListQuery
{
	private String TAG = "MetalIntroduceQuery";
	public static final int METAL_INTRODUCE= 1;
	private int m_MetalIntroduceType = 0;
	private List<MetalIntroduceItem> m_MetalIntroduceList = null;
	/**
	 * getOnePage reads this field, not the inherited one.
	 */
	private int m_CachePage = 3;
	
	public MetalIntroduceQuery(Context c, MyListener listener, int type,String sFirstWord,int iPageSize, String token )
	{
		super(c, listener, MKNETLIST_QUERY_TYPE_METALINTRODUCE,0,sFirstWord,iPageSize,token);
		m_MetalIntroduceType = type;
		m_MetalIntroduceList = new ArrayList<MetalIntroduceItem>();
	}
	
	@Override
	public List<Object> getOnePage(int iPage)
	{
		 List<Object> metalIntroduceList = null;
		 Log.i(TAG,"getOnePage page = " + iPage + ", m_NetQuerying = " + this.m_NetQuerying);
		 if(this.m_NetQuerying == NET_QUERY_IDLE)
		 {
			 // Fetches when the page starts before the cached window or nothing is loaded yet.
			 if(this.m_PageSize * iPage < this.m_ItemFrom || this.m_Inited != 1)
			 {
				 // Requests pageSize * m_CachePage items from the page start. For example, page 4
				 // at size 10 asks for 30 items from 40.
				 new Thread(new myThread(this.m_PageSize * iPage ,this.m_PageSize * m_CachePage)).start();
			 }
			 else if (this.m_PageSize * iPage + this.m_PageSize <= this.m_ItemFrom + this.m_ItemCount) 
			 {
				 // The whole page lies in the window. The cache index is the absolute index minus
				 // m_ItemFrom: with from 0 and count 30, page 2 copies entries 20 to 29.
				 metalIntroduceList = new ArrayList<Object>();
				 for (int x = 0; x < this.m_PageSize; x++)
				 {
					 metalIntroduceList.add(m_MetalIntroduceList.get(this.m_PageSize * iPage - this.m_ItemFrom + x));
				 }
				 Log.i(TAG,"metalIntroduceList.size 1 = " + metalIntroduceList.size());
			 }
			 else if (this.m_PageSize * iPage + this.m_PageSize <= this.m_itemTotal) 
			 {
				 // A full page exists on the server but is not cached.
				 new Thread(new myThread(this.m_PageSize * iPage ,this.m_PageSize * m_CachePage)).start();
			 }
			 else if(this.m_ItemFrom + this.m_ItemCount < this.m_itemTotal) 
			 {
				 // The last, partial page is not fully cached yet.
				 new Thread(new myThread(this.m_PageSize * iPage ,this.m_PageSize * m_CachePage)).start();
			 } 
			 else 
			 {
				 // Copies the final partial page. With total 25, from 0 and count 25, page 2
				 // copies 5 items. A page past the end (page 5) or a total of 0 gives an empty
				 // list, not null.
				 metalIntroduceList = new ArrayList<Object>();
				 for (int x = 0; x < (this.m_itemTotal - this.m_PageSize * iPage); x++)
				 {
					 metalIntroduceList.add(m_MetalIntroduceList.get(this.m_PageSize * iPage - this.m_ItemFrom + x));
				 }
				 Log.i(TAG,"metalIntroduceList.size 2 = " + metalIntroduceList.size());
			 }
		}
		
		if(metalIntroduceList != null)
			Log.i(TAG,"metalIntroduceList.size = " + metalIntroduceList.size());
		 Log.i(TAG,"getOnePage. end");
		return metalIntroduceList;
	}
	public class myThread implements Runnable {
		int From;
		int Count;
		public myThread(int _From,int _Count){
			From = _From;
			Count = _Count; 
			// Set on the caller's thread, so getOnePage sees the query as busy right away.
			m_NetQuerying = NET_QUERY_ING;
			MyLog.i(TAG,"new myThread, From = " + From);
		}
		
		@Override
		public void run() {
			//根据类别获取数据出来
			String[] value = new String[6];
			String[] key = new String[6];
			String[] jsonKeys = new String[5];
			String[] jsonKEy = new String[3];
			String[] jsonkey2 = new String[5];
			key[0] = "userid";
			key[1] = "uid";
			key[2] = "type";
			key[3] = "firstWord";
			key[4] = "from";
			key[5] = "count";
			value[0] = mUserUtil.m_GetUidStr();
			value[1] = mUserUtil.m_GetToken();
			value[2] = String.valueOf(m_MetalIntroduceType);
			
			value[3] = m_FirstWordString;
			value[4] = String.valueOf(From);
			value[5] = String.valueOf(Count);
			//返回数据字段
			jsonKeys[0] = "status";
			jsonKeys[1] = "errorCode";
			jsonKeys[2] = "total";//符合条件的数量
			jsonKeys[3] = "from";
			jsonKeys[4] = "count";//本次回传的数量
			//领勋章的部分
			jsonKEy[0] = "metalIndex";
			jsonKEy[1] = "metalDescribe";
			jsonKEy[2] = "metalName";
			//单个勋章
			jsonkey2[0] = "honorIndex";
			jsonkey2[1] = "honorTip";
			jsonkey2[2] = "honorName";
			jsonkey2[3] = "picUrl";
			jsonkey2[4] = "picMd5";//MD5值
			
			HttpPostRequest postMobile = new HttpPostRequest(); 
			int res = postMobile.requestHttp(m_Url,key,value);
			String webContent = postMobile.getWebContext();
			if (res == 1 && webContent != null && webContent.trim().length() > 0) 
			{
				Json json = new Json();
				String[] array = json.getJSON(webContent, jsonKeys);
				// A status of "0" means failure, and the cache is left as it was.
				if (array[0].equals("0")) 
				{
					m_NetQuerying = NET_QUERY_IDLE;
					if(array[1].trim().length() > 0)
					{
						Log.e(TAG,array[1]);
						myControlUART(MyListener.MSG_ID_ERROR_CODE, array[1].trim());
					}
					else
					{
						Log.e(TAG,"array[0].equals(0) error");
						myControlUART(MyListener.MSG_ID_ERROR_CODE, "array[0] = " + array[0]);
					}
				}
				else
				{
					try {
						// If any number fails to parse, the fields set before it keep their new
						// values, and the cache is marked unloaded.
						m_itemTotal = Integer.valueOf(array[2]);
						m_ItemFrom = Integer.valueOf(array[3]);
						m_ItemCount = Integer.valueOf(array[4]);
					} catch (NumberFormatException e) {
						m_Inited = 0;
						m_NetQuerying = NET_QUERY_IDLE;
						myControlUART(MyListener.MSG_ID_ERROR_STRING, e.toString());
						return;
					}
					m_MetalIntroduceList.clear();
					
					if(m_ItemCount > 0) //取到要显示的数据
					{
						try {
							JSONObject jsonObject = new JSONObject(webContent);
							JSONArray jsonarray =  jsonObject.getJSONArray("items");
							// Bounded by both the array length and the reported count. Each item's
							// position is m_ItemFrom + i.
							for (int i = 0; i < jsonarray.length() && i < m_ItemCount; i++) 
							{
								JSONObject subJsonObject = jsonarray.getJSONObject(i);
								
								String[] MetalItem = json.getJSON(subJsonObject.toString(), jsonKEy);
								JSONArray jsonarray2 = subJsonObject.getJSONArray("honors");
								List<MetalIntroduceItem.HonorItem> nHonorItemList = new ArrayList<MetalIntroduceItem.HonorItem>();

								for (int x = 0; x < jsonarray2.length(); x++) 
								{
									JSONObject subJsonObject2 = new JSONObject(jsonarray2.getString(x));
									String[] HonorItem = json.getJSON(subJsonObject2.toString(), jsonkey2);
									// The arguments come in the order index, picUrl, picMd5,
									// honorName, honorTip, not in the order of jsonkey2. A
									// non-numeric index reaches the catch below.
									MetalIntroduceItem.HonorItem i_honoritem = new MetalIntroduceItem.HonorItem(
											Integer.valueOf(HonorItem[0]),
											HonorItem[3], 
											HonorItem[4], 
											HonorItem[2], 
											HonorItem[1]);
									nHonorItemList.add(i_honoritem);
								}
								MetalIntroduceItem i_MetalIntroduceItem = new MetalIntroduceItem(
										m_ItemFrom + i, 
										Integer.valueOf(MetalItem[0]), 
										MetalItem[1], 
										MetalItem[2],
										nHonorItemList);
								m_MetalIntroduceList.add(i_MetalIntroduceItem);
							}
							// Set only after every item has parsed.
							m_Inited = 1;
							m_NetQuerying = NET_QUERY_IDLE;
							MyLog.i(TAG,"线程请求数据完毕，开始发消息");
							myControlUART(MyListener.MSG_ID_DATA_READY, 0);
						} catch (Exception e) {
							MyLog.i(TAG,"异常，开始发消息");
							e.printStackTrace();
							// The window fields are already updated and the list may be partly
							// filled, so the cache is marked as not loaded.
							m_Inited = 0;
							m_NetQuerying = NET_QUERY_IDLE;
							myControlUART(MyListener.MSG_ID_ERROR_STRING,
									e.toString());
						}
					}
					else
					{
						// An empty result still counts as loaded, so getOnePage then returns an
						// empty list.
						m_Inited = 1;
						m_NetQuerying = NET_QUERY_IDLE;
						// 设置返回值
						myControlUART(MyListener.MSG_ID_DATA_READY, 0);
					}
				}
			} 
			else 
			{
				// The raw response is reported when there is one, otherwise the result code.
				// m_Inited is left unchanged.
				m_NetQuerying = NET_QUERY_IDLE;
				if(webContent != null)
				{
					myControlUART(MyListener.MSG_ID_ERROR_CODE,webContent);
				}
				else
				{
					myControlUART(MyListener.MSG_ID_ERROR_CODE, "res = "+res);
				}
			}
		}
	}	
}

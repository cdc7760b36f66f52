/*
 * Loads the user's notifications from the server page by page and clears them on request.
 * getOnePage serves a page from m_NotifyList when it lies inside the fetched window. Otherwise it
 * starts a myThread that posts an encrypted request for three pages and returns null; the worker
 * rebuilds the list and window fields and reports through myControlUART. m_ClearAll runs a
 * notifyThread that asks the server to clear, then empties the local list and counters on success.
 * m_NetQuerying and m_Inited are shared by the caller and worker threads.
 */
package com.belnolia.LoudSpeakerKaraoke.dataservice;

import android.content.Context;
import android.util.Log;

import com.belnolia.LoudSpeakerKaraoke.domain.NotifyItem;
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

public class NotifyQuery extends MKNetListQuery {

	private String TAG = "NotifyQuery";
	
	/**
	 * Sent as the request type by the notifyThread that m_ClearAll starts.
	 */
	public static int NOTIFY_CMD_CLEAR = 2;
	
	public static final int NOTIFY_TYPE_MY = 1;    //我的通知

	private int m_NotifyType = 0;

	private List<NotifyItem> m_NotifyList = null;

	private int m_CachePage = 3;
	
	/**
	 * Filled from the newCount field of each page response and reset to 0 after a successful
	 * clear.
	 */
	public int m_NewCount = 0;
	
	public NotifyQuery(Context context, MyListener listener, int netsongtype, String firstword, int pagesize,String tempfolder)
	{
		// The query type given to the superclass is fixed at 71; netsongtype is kept apart and
		// sent as the request's type field.
		super(context,listener, 71, 0, firstword, pagesize, tempfolder);
		m_NotifyType = netsongtype;
		m_NotifyList = new ArrayList<NotifyItem>();
	}

	/**
	 * Returns null while a fetch runs or when this call starts one; the caller reads the page on a
	 * later call after the data-ready message.
	 */
	public List<Object> getOnePage(int page){
		
		List<Object> temp = null;
		int i, totalDataCount;
		
		if (m_NetQuerying == 0){
			if (m_PageSize*page>=m_ItemFrom && m_Inited == 1){
				// Both copy loops add an entry only while i is below this list size.
				totalDataCount = m_NotifyList.size();
				if (m_PageSize*page+m_PageSize<=m_ItemFrom+m_ItemCount){//从数据缓存中来获取ITEM
					temp = new ArrayList<Object>();
					for (i = 0; i < m_PageSize; i++){
						if (i < totalDataCount)
							temp.add(m_NotifyList.get(m_PageSize*page-m_ItemFrom+i));
					}
				}else{// 从网络中来获取ITEM
					// Last page example: page size 10, 25 items in total and a cache covering
					// items 20..24 give page 2 as list entries 0..4.
					if (m_PageSize*page+m_PageSize>m_itemTotal && m_ItemFrom+m_ItemCount>=m_itemTotal ){//到最后一页了
						// 计算最后一页余下的条目数
						temp = new ArrayList<Object>();
						for (i = 0; i < m_itemTotal-m_PageSize*page; i++){
							if (i < totalDataCount)
								temp.add(m_NotifyList.get(m_PageSize*page-m_ItemFrom+i));
						}
					}else{
						//预缓存
						new Thread(new myThread(m_PageSize*page, m_PageSize*m_CachePage)).start();
					}
				}
			}else{
				//预缓存
				new Thread(new myThread(m_PageSize*page, m_PageSize*m_CachePage)).start();
			}
		}

		return temp;
	}
	
	public class myThread implements Runnable
    {
    	int From;
    	int Count;
    	public myThread(int from, int count){
    		From = from;
    		Count = count;
    		// Set before the thread starts, so getOnePage called meanwhile returns null rather
    		// than starting another fetch.
    		m_NetQuerying = 1;
    	}
    	public void run()
    	{
        	//打Post请求
			//要传递的参数键
    		String[] tmpkey = new String[]{"type","firstWord","from","count","t"};
    		//要传递的参数值
    		String[] tmpvalue = new String[]{String.valueOf(m_NotifyType),m_FirstWordString, String.valueOf(From), String.valueOf(Count),String.valueOf(System.currentTimeMillis())};
	        //拼接参数 得到JSON格式的参数
			String tmpJson = MKJson.paramToJson(tmpkey, tmpvalue,true);
			//加密
			tmpJson = AES.encrypt(tmpJson, mUserUtil.m_GetToken());

			//要传递的参数键
    		String[] key  = new String[]{"userid","uid","webContent"};
    		//要传递的参数值
    		String[] value= new String[]{mUserUtil.m_GetUidStr(),mUserUtil.m_GetToken(), tmpJson};
    		//想要解析的JSON键
    		String[] jsonKey1  = new String[]{"status","errorCode","total","from","count","newCount"};
    		//想要解析的JSON键
    		String[] jsonKey2  = new String[]{"notifyType","notifyId","time","readed","owner","subOwner","fromUserId","content"};

    		String webContext = null;
    		int res ;//1 表示成功
    		Json json  = null;
    		String[] array = null;
    		//发起请求
			HttpPostRequest postMobile = new HttpPostRequest();
	         // The parameters, with a timestamp, become JSON encrypted under the user token and
	         // are posted as webContent with the user id and token; 1 means success.
	         res = postMobile.requestHttp (m_Url, key, value);
    		//获得返回的内容
    		webContext = postMobile.getWebContext();
    		//提取想要的内容

			if (res == 1 && webContext != null && webContext.trim().length()>0)
    		{
				json = new Json();
				array = json.getJSON(webContext, jsonKey1);
	        	// Status "0" is the failure case; any other value is processed as data.
	        	if (!array[0].equals("0")) {//返回成功
	        		//status 不为0时处理数据
	        		m_Inited = 0;
	        		m_itemTotal = Integer.valueOf(array[2]);
	        		m_ItemFrom  = Integer.valueOf(array[3]);
	        		m_ItemCount = Integer.valueOf(array[4]);
	        		m_NewCount = Integer.valueOf(array[5]);
	        		m_NotifyList.clear();

	        		if (m_ItemCount>0){
		        		JSONObject jsonObject3;
		        		try {
		        			jsonObject3 = new JSONObject(webContext);
		        			JSONArray jsonObjs = jsonObject3.getJSONArray("items");
		        			for(int i = 0; i < jsonObjs.length() && i<m_ItemCount;i++) {
		        				JSONObject item = jsonObjs.getJSONObject(i);
		        				String chargingtemp = item.toString();
		        				array = json.getJSON(chargingtemp, jsonKey2);
		        				// Each entry gets its absolute position m_ItemFrom+i; every field
		        				// but content must parse as an integer, and a
		        				// NumberFormatException abandons the batch through the catch
		        				// below.
		        				m_NotifyList.add(new NotifyItem(m_ItemFrom+i,Integer.valueOf(array[0]),Integer.valueOf(array[1]),Integer.valueOf(array[2]),Integer.valueOf(array[3]),Integer.valueOf(array[4]),Integer.valueOf(array[5]),Integer.valueOf(array[6]),array[7]));
		        			}
		        			m_Inited = 1;
		        			m_NetQuerying = 0;
				    		myControlUART(MyListener.MSG_ID_DATA_READY,Integer.valueOf(0));
		        			
		        		} catch (JSONException | NumberFormatException e) {
		        			e.printStackTrace();
		        			m_NetQuerying = 0;
		        			myControlUART(MyListener.MSG_ID_ERROR_STRING,e.toString());
		        		}
	        		} else {
	        			m_Inited = 1;
    	        		m_NetQuerying = 0;
    		    		myControlUART(MyListener.MSG_ID_DATA_READY,Integer.valueOf(0));
	        		}
	        	} else {
	        		m_NetQuerying = 0;
	        		if (array[1].trim().length()>0)
	        		{
		        		Log.e(TAG,array[1]);
		        		myControlUART(MyListener.MSG_ID_ERROR_CODE,array[1].trim());
	        		} else {
	        			Log.e(TAG,"array[0].equals(0) error");
	        			myControlUART(MyListener.MSG_ID_ERROR_CODE,"array[0] = " + array[0]);
	        			
	        		}
	        	}
    		} else {
        		m_NetQuerying = 0;
				myControlUART(MyListener.MSG_ID_RELOAD,"res = " + res);
    		}
    	}
    }
	
	public int m_ClearAll(){
		// Does not touch m_NetQuerying; returns 0 at once, and the outcome arrives through the
		// listener.
		new Thread(new notifyThread(NOTIFY_CMD_CLEAR)).start();
		return 0;
	}
	
	public class notifyThread implements Runnable
    {
    	int Cmd;
    	public notifyThread(int cmd){
    		Cmd = cmd;
    	}
    	public void run()
    	{
        	//打Post请求
			//要传递的参数键
    		String[] tmpkey = new String[]{"type","t"};
    		//要传递的参数值
    		String[] tmpvalue = new String[]{String.valueOf(Cmd), String.valueOf(System.currentTimeMillis())};
	        //拼接参数 得到JSON格式的参数
			String tmpJson = MKJson.paramToJson(tmpkey, tmpvalue,true);
			//加密
			tmpJson = AES.encrypt(tmpJson, mUserUtil.m_GetToken());

			//要传递的参数键
    		String[] key  = new String[]{"userid","uid","webContent"};
    		//要传递的参数值
    		String[] value= new String[]{mUserUtil.m_GetUidStr(),mUserUtil.m_GetToken(), tmpJson};
    		//想要解析的JSON键
    		String[] jsonKey1  = new String[]{"status","errorCode","total"};
    		String webContext = null;
    		int res ;//1 表示成功
    		
    		Json json  = null;
    		String[] array = null;

    		//发起请求
			HttpPostRequest postMobile = new HttpPostRequest();
	         res = postMobile.requestHttp (m_Url, key, value);
    		//获得返回的内容
    		webContext = postMobile.getWebContext();
    		//提取想要的内容

			if (res == 1 && webContext != null && webContext.trim().length()>0)
    		{
				try{
	        		json = new Json();
					array = json.getJSON(webContext,jsonKey1);
	        		
				        
	        		// Success continues below; status "0" reports errorCode, or the raw status
	        		// when errorCode is blank, and returns without touching local data.
	        		if (!array[0].equals("0"))//返回成功
	        		{
	        		} else//返回失败
	        		{
	        			if (array[1].trim().length()>0)
	        			{
	        				Log.e(TAG,array[1]);
	        				myControlUART(MyListener.MSG_ID_ERROR_CODE,array[1].trim());
	        			} else {
	        				Log.e(TAG,"array[0].equals(0) error");
	        				myControlUART(MyListener.MSG_ID_ERROR_CODE,"array[0] = " + array[0]);
	        				
	        			}
	        			return;
	        		}
	        		
	        		// m_Inited keeps its value. If it was 1, getOnePage(0) with page size 10
	        		// passes 0 >= 0, fails the cache test 10 <= 0 and takes the last-page branch
	        		// with a loop bound of 0, returning an empty list without fetching.
	        		m_itemTotal = 0;
	        		m_ItemFrom  = 0;
	        		m_ItemCount = 0;
	        		m_NewCount = 0;
	        		m_NotifyList.clear();
		    		
		    		myControlUART(MyListener.MSG_ID_DATA_READY,Integer.valueOf(0));

	        		

				}catch(Exception e){
					e.printStackTrace();
	        		myControlUART(MyListener.MSG_ID_ERROR_STRING,e.toString());
				}
    		}else{
				// A failed or empty HTTP response is reported as a reload request carrying the
				// result code.
				myControlUART(MyListener.MSG_ID_RELOAD,"res = " + res);
    		}
    	}
    }
}

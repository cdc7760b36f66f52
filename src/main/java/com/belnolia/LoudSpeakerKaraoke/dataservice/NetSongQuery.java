/*
 * Fetches songs of one listing type (new, hot, recommended or one rank list) from a server and
 * serves them page by page from a local window of results. getOnePage answers from m_SongList when
 * the requested page lies inside the window m_ItemFrom to m_ItemFrom+m_ItemCount. Otherwise it
 * starts a myThread that posts an encrypted request for several pages and returns null. The worker
 * refills the list and window fields and reports through myControlUART, after which the caller
 * asks again. m_NetQuerying and m_Inited are shared by the caller and worker threads.
 */
package com.belnolia.LoudSpeakerKaraoke.dataservice;

import android.content.Context;
import android.util.Log;

import com.belnolia.LoudSpeakerKaraoke.domain.SongItem;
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

public class NetSongQuery extends MKNetListQuery {

	private String TAG = "NetSongQuery";
	
	//NETSONG_TYPE
	public static final int NETSONG_TYPE_NEW = 1;    //新歌
	public static final int NETSONG_TYPE_HOT = 2;    //热门
	public static final int NETSONG_TYPE_COMMENDATORY = 3;//推荐
	public static final int NETSONG_TYPE_RANK_SONGS = 4;//点榜，排行榜中某一榜的歌曲列表

	private int m_NetSongType = 0;  //NETSONG_TYPE
	private int m_SubRankType, m_SubRankId;

	private List<SongItem> m_SongList = null;

	/**
	 * Pages requested per fetch: with a page size of 10, each request asks for 30 items starting
	 * at the requested page's first item.
	 */
	private int m_CachePage = 3;
	
	public NetSongQuery(Context context, MyListener listener, int netsongtype, String firstword, int pagesize,String tempfolder)
	{
		super(context,listener, parseQueryType(netsongtype), 0, firstword, pagesize, tempfolder);
		m_NetSongType = netsongtype;
		m_SongList = new ArrayList<SongItem>();
	}

	/**
	 * Returns null while a fetch runs or when this call starts one; the page is read on a later
	 * call after the data-ready message.
	 */
	public List<Object> getOnePage(int page){
		
		List<Object> temp = null;
		int i;
		
		if (m_NetQuerying == 0){
			// With page size 10, page 2 starts at item 20, so the cache is usable only if it is
			// loaded and begins at or before item 20.
			if (m_PageSize*page>=m_ItemFrom && m_Inited == 1){
				// With m_ItemFrom 20 and m_ItemCount 30, page 2 needs items 20..29, which fit in
				// 20..49, so list indices 0..9 are returned.
				if (m_PageSize*page+m_PageSize<=m_ItemFrom+m_ItemCount){//从数据缓存中来获取ITEM
					temp = new ArrayList<Object>();
					for (i = 0; i < m_PageSize; i++){
						SongItem tempsongitem = m_SongList.get(m_PageSize*page+i-m_ItemFrom);
						// The proged state is refreshed from SongInfoQuery on every read, not
						// fixed at fetch time.
						tempsongitem.setM_Proged(SongInfoQuery.GetSongProged(tempsongitem.getM_SongIndex()));
						temp.add(tempsongitem);
					}
				}else{// 从网络中来获取ITEM
					// Last page: with 25 items in total and the cache reaching item 25, page 2
					// returns the 5 remaining items at list indices 0..4 instead of fetching.
					if (m_PageSize*page+m_PageSize>m_itemTotal && m_ItemFrom+m_ItemCount>=m_itemTotal ){//到最后一页了
						// 计算最后一页余下的条目数
						temp = new ArrayList<Object>();
						for (i = 0; i < m_itemTotal-m_PageSize*page; i++){
							SongItem tempsongitem = m_SongList.get((m_PageSize*page-m_ItemFrom)+i);
							tempsongitem.setM_Proged(SongInfoQuery.GetSongProged(tempsongitem.getM_SongIndex()));
							temp.add(tempsongitem);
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
	
	// NETSONG_TYPE 转换为查询类型
	private static int parseQueryType(int para){
		// An unlisted type falls back to 21, the code used for NETSONG_TYPE_NEW.
		int result = 21;
		switch (para){
			case NETSONG_TYPE_NEW:
				result = 21;
				break;
			case NETSONG_TYPE_HOT:
				result = 22;
				break;
			case NETSONG_TYPE_COMMENDATORY:
				result = 23;
				break;
			case NETSONG_TYPE_RANK_SONGS:
				result = 24;
				break;
		}
		return result;
	}
	
	/**
	 * Read only when the next request is built, where the values go out as rankType and rankId.
	 */
	public void setSubRankType(int subranktype, int subrankid){
		m_SubRankType = subranktype;
		m_SubRankId = subrankid;
	}
	
	public class myThread implements Runnable
    {
    	int From;
    	int Count;
    	public myThread(int from, int count){
    		From = from;
    		Count = count;
    		// Set on the calling thread before start(), so a getOnePage call during this request
    		// starts no second fetch.
    		m_NetQuerying = 1;
    	}
    	public void run()
    	{
        	//打Post请求
			//要传递的参数键
    		String[] tmpkey = new String[]{"type","firstWord","from","count","rankType","rankId","t"};
    		//要传递的参数值
    		String[] tmpvalue = new String[]{String.valueOf(m_NetSongType),m_FirstWordString, String.valueOf(From), String.valueOf(Count),String.valueOf(m_SubRankType),String.valueOf(m_SubRankId),String.valueOf(System.currentTimeMillis())};
	        //拼接参数 得到JSON格式的参数
			String tmpJson = MKJson.paramToJson(tmpkey, tmpvalue,true);
			//加密
			tmpJson = AES.encrypt(tmpJson, mUserUtil.m_GetToken());

			//要传递的参数键
    		String[] key  = new String[]{"userid","uid","webContent"};
    		//要传递的参数值
    		String[] value= new String[]{mUserUtil.m_GetUidStr(),mUserUtil.m_GetToken(), tmpJson};
    		//想要解析的JSON键
    		String[] jsonKey1  = new String[]{"status","errorCode","total","from","count"};
    		//想要解析的JSON键
    		String[] jsonKey2  = new String[]{"songIndex","songName","singerName"};

    		String webContext = null;
    		int res ;//1 表示成功
    		Json json  = null;
    		String[] array = null;
    		//发起请求
			HttpPostRequest postMobile = new HttpPostRequest();
	         // The parameters, with a timestamp, become JSON encrypted under the user token and
	         // are posted as webContent beside the user id and token; 1 means success.
	         res = postMobile.requestHttp (m_Url, key, value);
    		//获得返回的内容
    		webContext = postMobile.getWebContext();
    		//提取想要的内容

			if (res == 1 && webContext != null && webContext.trim().length()>0)
    		{
				json = new Json();
				array = json.getJSON(webContext, jsonKey1);
	        	// Any status other than "0" is processed as data; "0" reports errorCode, or the
	        	// raw status when errorCode is blank.
	        	if (!array[0].equals("0")) {//返回成功
	        		//status 不为0时处理数据
	        		m_Inited = 0;
	        		m_itemTotal = Integer.valueOf(array[2]);
	        		m_ItemFrom  = Integer.valueOf(array[3]);
	        		m_ItemCount = Integer.valueOf(array[4]);
	        		// Same lock as m_AddProgSong and m_AddProgSongTop, so those never read the
	        		// list mid-refill.
	        		synchronized (m_SongList) {
	        		m_SongList.clear();

	        		if (m_ItemCount>0){
		        		JSONObject jsonObject3;
		        		try {
		        			jsonObject3 = new JSONObject(webContext);
		        			JSONArray jsonObjs = jsonObject3.getJSONArray("items");
		        			// Stops at the shorter of the items array and the reported count, so
		        			// m_ItemCount can exceed the list size.
		        			for(int i = 0; i < jsonObjs.length() && i<m_ItemCount;i++) {
		        				JSONObject item = jsonObjs.getJSONObject(i);
		        				String chargingtemp = item.toString();
		        				array = json.getJSON(chargingtemp, jsonKey2);
		        				int zero = 0;
		        				int songIndex = Integer.valueOf(array[0]);
		        				
								SongItem s = new SongItem(i, songIndex, array[1], array[2], zero, zero, "",zero);
								m_SongList.add(s);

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
	
	/**
	 * dataIdex indexes the current fetched window in m_SongList, not the absolute item number.
	 */
	public int m_AddProgSong(int dataIdex){
		SongItem song;
		synchronized (m_SongList) {
			song = m_SongList.get(dataIdex);
		}
		return super.m_AddProgSong(song.getM_SongIndex(), 0, song.getM_SongName(),song.getM_SingerName());
	}
	
	public int m_AddProgSongTop(int dataIdex){
		SongItem song;
		synchronized (m_SongList) {
			song = m_SongList.get(dataIdex);
		}
		return super.m_AddProgSongTop(song.getM_SongIndex(), 0, song.getM_SongName(),song.getM_SingerName());
	}
}

/*
 * Serves paged song searches by song name and singer from a server, keeping one window of results
 * in a local cache. getOnePage answers from that window when the requested page lies inside it.
 * Otherwise it starts a myThread worker and returns null. The worker posts an AES-encrypted
 * request, rebuilds the cache and the window fields from the reply, and signals the listener
 * through myControlUART. The callers and the worker share m_NetQuerying, which allows one request
 * at a time. setKeyword clears m_Inited, so the next page call fetches again.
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

public class SearchSongSingerQuery extends MKNetListQuery{

	private static final String TAG = "SearchDuetQuery";
	/**
	 * Index from the last server reply, sent back with the next request; -1 means no reply has
	 * come since the keywords changed.
	 */
	private int m_Index = -1;
	/**
	 * Pages asked for per fetch: the request count is m_PageSize times this, so one page with the
	 * value 1.
	 */
	private int m_CachePage = 1;
	private String m_SongName = "";
	private String m_Singer = "";
	/**
	 * Cached window: element k is the result at overall position m_ItemFrom + k.
	 */
	private List<SongItem> m_ShareSongList = new ArrayList<SongItem>();
	
	
	public SearchSongSingerQuery (Context context,MyListener listener,int type,int pagesize,String token) {
		// The type argument is not passed on; the superclass gets fixed values in its place.
		super(context, listener, 10, 0, "", pagesize,token);
	}
	
	public void setKeyword(String songName,String singer) {
		// Unchanged keywords keep the cache and the server index; any change drops m_Inited to 0,
		// which forces a fetch.
		if (m_SongName.equals(songName) && m_Singer.equals(singer)) {
			return ;
		}
		m_Index = -1;
		m_Inited = 0;
		m_SongName = songName;
		m_Singer = singer;
		if (m_SongName == null) {
			m_SongName = "";
		}
		
		if (m_Singer == null) {
			m_Singer = "";
		}
	}
	
	
	@Override
	public List<Object> getOnePage(int pageIndex) {
		List<Object> songItemList = null;
		
		// A fetch is running, so no page can be given yet.
		if(m_NetQuerying != 0){
			return null;
		}
		
		// The page starts before the cached window, or nothing has been loaded yet.
		if(m_PageSize * pageIndex < m_ItemFrom || m_Inited != 1){
			myThread downThread = new myThread(m_PageSize * pageIndex, m_PageSize * m_CachePage);
			Thread thread = new Thread(downThread);
			thread.start();

		}else {
			int totalDataCount = m_ShareSongList.size();
			// The whole page is inside the window. With page size 20, pageIndex 3, m_ItemFrom 60
			// and m_ItemCount 20: 80 <= 80, so the page copies list entries 0 to 19.
			if (m_PageSize*pageIndex + m_PageSize <= m_ItemFrom + m_ItemCount) {
				songItemList = new ArrayList<Object>();
				for(int j = 0;j < m_PageSize && j < totalDataCount; j++){
					SongItem songItem = m_ShareSongList.get(m_PageSize * pageIndex - m_ItemFrom + j);
					
					songItemList.add(songItem);
				}
			} else if (m_PageSize*pageIndex + m_PageSize > m_itemTotal && m_ItemFrom + m_ItemCount >= m_itemTotal){
				songItemList = new ArrayList<Object>();
				for(int j = 0;j < m_itemTotal - m_PageSize*pageIndex && j < totalDataCount; j++){
					SongItem songItem = m_ShareSongList.get(m_PageSize * pageIndex - m_ItemFrom + j);
					
					songItemList.add(songItem);
				}
			} else{
				// The page runs past the end of the cached window.
				myThread downThread = new myThread(m_PageSize * pageIndex, m_PageSize * m_CachePage);
				Thread thread = new Thread(downThread);
				thread.start();
			}
		}

		
		return songItemList;
	}
	
	
	public class myThread implements Runnable{
		int From = 0;
		int Count  = 0;

		
		public myThread(int iFrom,int iCount){
			this.From = iFrom;
			this.Count = iCount;
			
			// This is set on the calling thread before start(), so a getOnePage call made before
			// run begins already sees the busy flag.
			m_NetQuerying = 1;
		}
		
		public void run() {
			/*
			 *type 0 关键字查询
			 *songName 搜索的歌名(type = 0 的时候生效)
			 *singer 搜索的歌手(type = 0 的时候生效)
			 *从第from位开始查询,请传从0开始的值.
			 *count 总共查count条
			 *t 当前时间戳
			 */
			String tmpkey[] = {"type", "index", "songName", "singer", "from", "count", "t"};
			String tmpvalue[]  = new String[7];
			tmpvalue[0] = "0";
			tmpvalue[1] = String.valueOf(m_Index); //服务器上次返回的索引.
			tmpvalue[2] = m_SongName;
			tmpvalue[3] = m_Singer;
			tmpvalue[4] = String.valueOf(From);
			tmpvalue[5] = String.valueOf(Count);
			tmpvalue[6] = String.valueOf(System.currentTimeMillis());

			
			// The uid field carries the token; the search parameters travel only inside the
			// encrypted webContent.
			String key[] = {"userid", "uid", "webContent"};
			String value[]  = new String[3];
			value[0] = mUserUtil.m_GetUidStr();
			value[1] = mUserUtil.m_GetToken();
			/* 请求参数用AES加密,密钥为用户token */
			String  nokeywebcontent = MKJson.paramToJson(tmpkey,tmpvalue,true);
			value[2] = AES.encrypt(nokeywebcontent, mUserUtil.m_GetToken());
			int res;
			
			String status = "0";
			String jsonKey[] = {"status", "errorCode", "total","from","count","index"};
			String jsonKey2[] = {"songIndex","songName","singerName"};
			String webContent = null;
			String[] array;
			HttpPostRequest postMobile = new HttpPostRequest();
			res = postMobile.requestHttp(m_Url, key, value);
			webContent = postMobile.getWebContext();
			// On a transport failure the busy flag is cleared, and the listener gets MSG_ID_RELOAD
			// with the result code.
			if (res != 1 || webContent == null || webContent.trim().length() <= 0) {
				m_NetQuerying = 0;
				myControlUART(MyListener.MSG_ID_RELOAD, "res = "+res);
				return;
			}
			
			/* json格式解析网络返回的内容 */
			Json json = new Json();
			 array = json.getJSON(webContent,jsonKey);
			status = array[0];
			if(status.equals("0")){/* 出错 */
				m_NetQuerying = 0;
				if(array[1].trim().length() > 0)
				{
					Log.e(TAG, array[1]);
					myControlUART(MyListener.MSG_ID_ERROR_CODE, array[1].trim());
				}
				else
				{
					 Log.e(TAG, "array[0].equals(0) error");
					 myControlUART(MyListener.MSG_ID_ERROR_CODE, "array[0] = "+array[0]);
				}
				
			}else{/* 查询成功 */
				
				// The window comes from the server's from and count, not the requested ones, so
				// getOnePage checks pages against what was actually returned.
				m_itemTotal = Integer.valueOf(array[2]);
				m_ItemFrom = Integer.valueOf(array[3]);
				m_ItemCount = Integer.valueOf(array[4]);
    			m_Index = Integer.valueOf(array[5]);

				
				/* 刷新本地缓存内容 */
				synchronized (m_ShareSongList) {
				m_ShareSongList.clear();
				if(m_ItemCount > 0)/* 有歌曲 */
				{
					try {
						JSONObject jsonO = new JSONObject(webContent);
						JSONArray arrayC = jsonO.getJSONArray("items");
						// At most m_ItemCount entries are kept, and each SongItem gets its
						// position within the window.
						for(int i = 0;i<arrayC.length() && i < m_ItemCount; i++)
						{
						
							 array = json.getJSON(arrayC.getJSONObject(i).toString(),jsonKey2);
	
							m_ShareSongList.add(new SongItem(i,Integer.parseInt(array[0]), array[1], array[2],0,0,"",0,0,0));
					
						}
						m_Inited = 1;
		        		m_NetQuerying = 0;
		        		myControlUART(MyListener.MSG_ID_DATA_READY, 0);
				    		

					} catch (JSONException | NumberFormatException e) {
			        		// m_Inited is left unchanged here, so success is not signalled.
			        		m_NetQuerying = 0;
	
						e.printStackTrace();
						myControlUART(MyListener.MSG_ID_ERROR_STRING, e.toString());
					}
				}
				else
				{
					m_Inited = 1;
	        		m_NetQuerying = 0;
					myControlUART(MyListener.MSG_ID_DATA_READY, 0);
					
				}
				}
		   			

			}
		}
		
	}
	
		

	/**
	 * dataIdex is a position in the cached window, not an overall result position. The song is
	 * read under the cache lock, then passed on with 0 as the second argument.
	 */
	public int m_AddProgSong(int dataIdex)
	{
		SongItem song;
		synchronized (m_ShareSongList) {
			song = m_ShareSongList.get(dataIdex);
		}
		return m_AddProgSong( song.getM_SongIndex(),0,
		song.getM_SongName(),	song.getM_SingerName() );
	}

	/**
	 * Takes the same window-relative index as m_AddProgSong, but delegates to the top-of-list
	 * overload.
	 */
	public int m_AddProgSongTop(int dataIdex)
	{
		SongItem song;
		synchronized (m_ShareSongList) {
			song = m_ShareSongList.get(dataIdex);
		}
		return m_AddProgSongTop( song.getM_SongIndex(),0,
		song.getM_SongName(),	song.getM_SingerName() );
	}


	
}

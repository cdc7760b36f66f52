/*
 * Resolves the playback address of a song. getMusUrl returns the cached address when the same song
 * is asked for again. When the sound-quality setting is 1, it builds a CDN path on the spot.
 * Otherwise it starts musThread, which posts to the music endpoint and reports the result through
 * the listener, so the first call returns null. m_NetQuerying is set when a thread is created and
 * cleared before each notification in run; while it is set, getMusUrl starts no new request.
 */
package com.belnolia.LoudSpeakerKaraoke.dataservice;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.belnolia.LoudSpeakerKaraoke.MKConfigManager;
import com.belnolia.LoudSpeakerKaraoke.http.HttpPostRequest;
import com.belnolia.LoudSpeakerKaraoke.http.Json;
import com.belnolia.LoudSpeakerKaraoke.listenter.MyListener;
import com.belnolia.utils.MKNetConnect;

public class MKMusQuery extends MKQuery implements MKNetQuery
{
	private String m_MusUrl;
	private int m_SongId;
	private String m_Url;
	private int m_NetQuerying = 0;
	
	public MKMusQuery(Context c,MyListener listener, String token )
	{		
		super(c,listener, token);
		m_Url = m_UrlControl.getM_MusUrl();
	}
	/*
	 * 获取播放地址
	 **/
	public String getMusUrl(int songId,boolean isForce){
		// Fetches again when forced, when the song changes, or when no address is cached yet.
		if(isForce || songId != m_SongId || TextUtils.isEmpty(m_MusUrl)){

			m_SongId = songId;
			// Cleared so a pending lookup returns null instead of the previous song's address.
			m_MusUrl = null;
			if(MKConfigManager.loadFuncPos(MKConfigManager.PLY_CMD_SOUNDQUALITY) == 1){
				m_MusUrl = getNormalMusUrl(m_SongId); 
			}else{
				if(m_NetQuerying == 0){
					new Thread(new musThread(songId)).start();
				}
			}
		}
		return m_MusUrl;
	}
	/**
	 * 拼接普通音质歌曲地址
	 */
	private String getNormalMusUrl(int songIndex){
		// The folder is index / 1000, padded to two digits, and the file name is the index padded
		// to five digits. For example, 3456 gives 03/03456.MUS and 12345 gives 12/12345.MUS.
		int ret = songIndex / 1000;
		String retstr = (ret < 10)?("0"+ret):("" + ret);
		String songIndexstr;
		if(songIndex < 10000 && songIndex >= 1000){
			songIndexstr = "0" + songIndex;
		}else if(songIndex < 1000 && songIndex >= 100){
			songIndexstr = "00" + songIndex;
		}else if(songIndex < 100 && songIndex >= 10){
			songIndexstr = "000" + songIndex;
		}else if(songIndex < 10){
			songIndexstr = "0000" + songIndex;
		}else{
			songIndexstr = songIndex + "";
		}
		
		return String.format("%s%s%s%s%s",
				"http://cdn.example/song1/mus/",
				retstr,"/",songIndexstr,".MUS");

	}
	class musThread implements Runnable{
		private int songId;
		
		public musThread(int songId) {
			// Set on the caller's thread before start(), so a getMusUrl call that follows at once
			// already sees the request as pending.
			m_NetQuerying = 1;
			this.songId = songId;
		}

		@Override
		public void run() {
			//1.网络检查
			if(!MKNetConnect.isNetWorkAvailable(m_Context)){
				m_NetQuerying = 0;
				myControlUART(MyListener.MSG_ID_RELOAD,
						"isNetWorkAvailable: " + false);
				return;
			}
			//2.数据请求
			String[] key = {"mustype","songId"};
			String[] value = {"high",songId + ""};
			String[] jsonKeys = {"status","errorCode","musurl"};
			
			HttpPostRequest postMobile = new HttpPostRequest();  
			int res = postMobile.requestHttp(m_Url,key,value);
			String webContent = postMobile.getWebContext();  
			if (res == 1 && webContent != null && webContent.trim().length() > 0)
			{
				
				try {
					
					//1.返回值解析
					Json json = new Json();
					String[] array = json.getJSON(webContent, jsonKeys,true);
					// A status of "0" means failure. The errorCode is reported when it is not
					// blank, otherwise the status itself is reported.
					if (array[0].equals("0"))
					{
						if(array[1].trim().length() > 0){
							m_NetQuerying = 0;
							myControlUART(MyListener.MSG_ID_ERROR_CODE,  array[1].trim());
						}else{
							Log.e(TAG,"array[0].equals(0) error");
							m_NetQuerying = 0;
							myControlUART(MyListener.MSG_ID_ERROR_CODE,  
									"array[0] = " + array[0]);
						}
					} 
					else
					{
						m_NetQuerying = 0;
						// Cached only if no other song was asked for meanwhile. The listener still
						// receives this address either way.
						if(songId == m_SongId){
							m_MusUrl = array[2];
						}
						// 设置返回值
						myControlUART(MyListener.MSG_ID_DATA_READY, array[2]);
						
					}
				} catch (Exception e) {
						e.printStackTrace();
						m_NetQuerying = 0;
						myControlUART(MyListener.MSG_ID_ERROR_STRING,
								e.toString());
				}
				
				
			} 
			else {
				m_NetQuerying = 0;
				myControlUART(MyListener.MSG_ID_RELOAD, 
						"res = "+res);
			}
		
		}
	}
}

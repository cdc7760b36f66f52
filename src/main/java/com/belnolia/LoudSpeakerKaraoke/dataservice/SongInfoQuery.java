/*
 * Looks up song details. The name and the QUERYDB_SONG_PROGED value come straight from the local
 * database through static calls, while the best score with its user and the beat data come from
 * the server on background threads. The highest-score getters share one cached SongItem for a
 * single song: on a miss they start a songInfoThread and return a placeholder, and the caller
 * reads again after MSG_ID_DATA_READY. Beat data works the same way through GetBeatString and
 * SingSongThread, with its own busy flag, m_BeatThreadStatus, separate from m_NetQuerying.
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
import com.belnolia.LoudSpeakerKaraoke.module.MKLocalDB;
import com.belnolia.utils.MKNetConnect;

public class SongInfoQuery extends MKQuery implements MKNetQuery
{
	private Context		m_aContext;
	/**
	 * Holds the result for one song only; a fetch for any other index replaces it.
	 */
	private SongItem	m_SongItem		= null;
	/**
	 * 1 from the moment a songInfoThread is built until its run ends; each branch of run sets it
	 * back to 0.
	 */
	private int			m_NetQuerying	= 0;
	private String		m_Url;
	
	public static int	SONGINFO_QUERY_HIGHESTINFO	= 1;								// 网络查询
	private int				m_InfoType					= QUERYDB_SONG_NAME;			// 曲库数据库查询
	
	public static int SONGINFO_QUERY_BEAT = 11;											// 查询节拍
	private String m_BeatDataString;
	private int m_BeatThreadStatus = 1; 												// 1 是可以继续进行 2是正在进行请求
	
	
	public SongInfoQuery(Context aContext, MyListener aListener, String token)
	{
		super(aContext, aListener, token);
		m_aContext = aContext;
		m_SongItem = new SongItem();
		
		m_Url = m_UrlControl.getM_SongInfoUrl();
	}

	public static String GetSongName(int SongIndex)
	{
		return MKLocalDB.getSongInfoString(QUERYDB_SONG_NAME, SongIndex);
	}

	public static int GetSongProged(int SongIndex)
	{
		return MKLocalDB.getSongInfoInt(QUERYDB_SONG_PROGED, SongIndex);
	}

	public int GetSongHighestScore(int SongIndex)
	{
		// -1 means not available yet: either a lookup is running or one has just been started for
		// this index.
		int ret = -1;
		if (m_NetQuerying == 0)
		{
			if (m_SongItem.getM_SongIndex() == SongIndex)
			{
				ret = m_SongItem.getM_HighestScore();
			}
			else
			{
				Thread webThread = new Thread(new songInfoThread(SONGINFO_QUERY_HIGHESTINFO, SongIndex));
				webThread.start();
			}
		}
		return ret;
	}

	public int GetSongHighestUserId(int SongIndex)
	{
		// Same cache and fetch as GetSongHighestScore, so one reply fills score, user id and user
		// name together.
		int ret = -1;
		if (m_NetQuerying == 0)
		{
			if (m_SongItem.getM_SongIndex() == SongIndex)
			{
				ret = m_SongItem.getM_HighestUserId();
			}
			else
			{
				Thread webThread = new Thread(new songInfoThread(SONGINFO_QUERY_HIGHESTINFO, SongIndex));
				webThread.start();
			}
		}
		return ret;
	}

	public String GetSongHighestUserName(int SongIndex)
	{
		// Returns an empty string instead of -1 while the data is missing.
		String ret = "";
		if (m_NetQuerying == 0)
		{
			if (m_SongItem.getM_SongIndex() == SongIndex)
			{
				ret = m_SongItem.getM_HighestUserName();
			}
			else
			{
				Thread webThread = new Thread(new songInfoThread(SONGINFO_QUERY_HIGHESTINFO, SongIndex));
				webThread.start();
			}
		}
		return ret;
	}
	
	//获取节奏点信息
	public String GetBeatString(boolean isUpdate, int type, int songIndex, int score, String userToken){
		// A forced update drops the cached string and marks a request as running before the thread
		// starts, so reads return null until it completes.
		if(isUpdate){		//需要到网上更新数据
			this.m_BeatDataString = null;
			m_BeatThreadStatus = 2;
			new Thread(new SingSongThread(songIndex, type, score, userToken)).start();
		}else{//读缓存
			// The cache holds a single string with no song index, so a read returns whatever the
			// last fetch stored, whichever songIndex is passed; while a request runs this returns
			// the still-null cache.
			if(this.m_BeatDataString == null && m_BeatThreadStatus != 2){		//从网上获取
				m_BeatThreadStatus = 2;
				new Thread(new SingSongThread(songIndex, type, score, userToken)).start();
			}else
				return this.m_BeatDataString;
		}
		return null;
	}
	
	
	//唱歌
	public class SingSongThread implements Runnable{

		private int songIndex;
		private int cmd;
		private int score;
		private String urlString;
		
		private String tokenString;

		public SingSongThread(int songIndex, int Cmd, int score, String tokenString) {
			this.songIndex = songIndex;
			this.cmd = Cmd;
			this.tokenString = tokenString;
			this.score = score;
			// The URL is read when the thread object is built, on the calling thread.
			this.urlString = m_UrlControl.getM_SingSongUrl();
		}

		@Override
		public void run() {
			
			// With no network the busy flag is just released and the listener gets no message.
			if(MKNetConnect.isNetWorkAvailable(m_aContext)){
				String[] tmpkey = {"type", "songIndex", "score", "t"};
				String[] tmpvalue = {String.valueOf(cmd), String.valueOf(songIndex), String.valueOf(score), String.valueOf(System.currentTimeMillis())};
				String[] key = { "userid", "uid", "webContent" };
				String[] value = { mUserUtil.m_GetUidStr(), mUserUtil.m_GetToken(), AES.encrypt(MKJson.paramToJson(tmpkey, tmpvalue, true), mUserUtil.m_GetToken()) };
				int res;
				Json json;
			
				String[] key2 = { "status", "errorCode", "data" };
				//Http网络请求
				HttpPostRequest postMobile = new HttpPostRequest();
				res = postMobile.requestHttp(urlString, key, value);
				String webContent = postMobile.getWebContext();
				if (res == 1) {				
					if (webContent != null && webContent.trim().length() > 0) {
						try{

							json = new Json();
							String[] array = json.getJSON(webContent, key2);
							if (array[0].equals("0")) {
								
								m_BeatThreadStatus = 1;
								if(array[1].trim().length()>0)
									myControlUART(MyListener.MSG_ID_ERROR_CODE, array[1].trim(), tokenString);
								else{
									Log.e(TAG, "array[0].equals(0) error");
				            		myControlUART(MyListener.MSG_ID_ERROR_CODE, "array[0] = "+array[0], tokenString);
				            	}
								
							} else {
								// The "data" field is stored as is as the beat string.
								m_BeatDataString = array[2];
								
								m_BeatThreadStatus = 1;
								// The listener gets the song index and the token passed to
								// GetBeatString.
								myControlUART(MyListener.MSG_ID_DATA_READY, songIndex, tokenString);
							}
						}catch(Exception e){
							// Exceptions inside the try release the busy flag and report their
							// message text.
							e.printStackTrace();
							
							m_BeatThreadStatus = 1;
							myControlUART(MyListener.MSG_ID_ERROR_STRING, e.toString(), tokenString);
						}
					} else {
						
						m_BeatThreadStatus = 1;
						myControlUART(MyListener.MSG_ID_RELOAD, "res = "+res);
					}
				}else{
					
					m_BeatThreadStatus = 1;
					myControlUART(MyListener.MSG_ID_RELOAD, "res = "+res);
				}
			}else{
				m_BeatThreadStatus = 1;
			}
		}
	}
	
	
	
	

	/**
	 * 歌曲信息查询
	 * */
	public class songInfoThread implements Runnable
	{
		int SongIndex, Cmd;

		public songInfoThread(int cmd, int songIndex)
		{
			SongIndex = songIndex;
			Cmd = cmd;
			// Set in the constructor, on the calling thread, so getters called before run starts
			// do not spawn a second request.
			m_NetQuerying = 1;
		}

		public void run()
		{
			if(MKNetConnect.isNetWorkAvailable(m_aContext)){
				int res;
				Json json;
				
				String[] tmpkey = {"type","songIndex","t"};
				String[] tmpvalue = {
						String.valueOf(Cmd),
						String.valueOf(SongIndex),
						String.valueOf(System.currentTimeMillis())
						};
				String[] key = { "userid", "uid", "webContent" };
				String[] value = { mUserUtil.m_GetUidStr(), mUserUtil.m_GetToken(), AES.encrypt(MKJson.paramToJson(tmpkey, tmpvalue, true), mUserUtil.m_GetToken()) };

				// Reply values are read by position: status, errorCode, score, userid, userName.
				String[] key2 = { "status", "errorCode", "score", "userid", "userName" };
						
				HttpPostRequest postMobile = new HttpPostRequest();
				res = postMobile.requestHttp(m_Url, key, value);
				//Http网络请求
				String webContent = postMobile.getWebContext();
				if (res == 1) {				
					if (webContent != null && webContent.trim().length() > 0) {
						try{

							json = new Json();
							String[] array = json.getJSON(webContent, key2);
							// A status of "0" is a server-side failure; the cached SongItem stays
							// on its old song, so the next getter call for this index starts a new
							// request.
							if (array[0].equals("0")) {
								if(array[1].trim().length()>0){
									m_NetQuerying = 0;
									myControlUART(MyListener.MSG_ID_ERROR_CODE, array[1].trim());
								}
								else{
									Log.e(TAG, "array[0].equals(0) error");
									m_NetQuerying = 0;
				            		myControlUART(MyListener.MSG_ID_ERROR_CODE, "array[0] = "+array[0]);
				            	}
							} else {
								// Score and user id must parse as integers; a bad value lands in
								// the catch below and the cache keeps its previous song.
								m_SongItem = new SongItem(SongIndex, Integer.valueOf(array[2]), Integer.valueOf(array[3]), array[4], 0);
								
								m_NetQuerying = 0;
								myControlUART(MyListener.MSG_ID_DATA_READY, SongIndex);
							}
						}catch(Exception e){
							e.printStackTrace();
							
							m_NetQuerying = 0;
							myControlUART(MyListener.MSG_ID_ERROR_STRING, e.toString());
						}
					} else {
						
						m_NetQuerying = 0;
						myControlUART(MyListener.MSG_ID_RELOAD, "res = "+res);
					}
				}else{
					
					m_NetQuerying = 0;
					myControlUART(MyListener.MSG_ID_RELOAD, "res = "+res);
				}
			}
			else
			{
				// no network: release the query flag so later lookups can retry
				m_NetQuerying = 0;
			}
		}
	}

}

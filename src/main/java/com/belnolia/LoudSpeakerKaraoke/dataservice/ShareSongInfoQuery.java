/*
 * Fetches one shared song's details from a server and sends per-song commands (flower, vote,
 * collect, listen, delete) to it, each on its own background thread, and reports every outcome to
 * the listener through myControlUART. The getters read fields from a static cached ShareSongItem
 * when update is 0 and its index matches. Otherwise they start a fetch and return a placeholder,
 * so callers wait for MSG_ID_DATA_READY and call again. The fetch thread replaces the cache on
 * success, and m_NetQuerying stops this instance from starting a fetch while its previous one is
 * still running. Each request sends the user id and token, plus a JSON parameter block
 * AES-encrypted with the token.
 */
package com.belnolia.LoudSpeakerKaraoke.dataservice;

import android.content.Context;
import android.util.Log;

import com.belnolia.LoudSpeakerKaraoke.domain.ShareSongItem;
import com.belnolia.LoudSpeakerKaraoke.http.HttpPostRequest;
import com.belnolia.LoudSpeakerKaraoke.http.Json;
import com.belnolia.LoudSpeakerKaraoke.listenter.MyListener;
import com.belnolia.LoudSpeakerKaraoke.module.AES;
import com.belnolia.LoudSpeakerKaraoke.module.MKJson;
import com.belnolia.utils.MKLog;

public class ShareSongInfoQuery extends MKQuery  implements MKNetQuery {

	/**
	 * Sent as the "type" parameter of the fetch. In random mode, m_GetShareSongInfo also accepts
	 * the cached item whatever its index.
	 */
	private int m_InfoType;		//query for get ShareSong items.
	/**
	 * Is 1 from the moment myThread is constructed on the calling thread until its run method
	 * finishes on any path.
	 */
	private int m_NetQuerying = 0;
	public static int SHARESONGINFO_GET_INFO = 1;
	public static int SHARESONGINFO_GET_RANDOMINFO = 2;

	public static int SHARESONGINFO_Q_SONGNAME = 1;
	public static int SHARESONGINFO_Q_PROGED = 2;
	
	public static int SHARESONGINFO_CMD_SENDFLOWER = 1;
	public static int SHARESONGINFO_CMD_VOTE = 2;
	public static int SHARESONGINFO_CMD_COLLECT = 3;
	public static int SHARESONGINFO_CMD_LISTEN = 4;
	public static int SHARESONGINFO_CMD_DELETE = 10;
	public static int SHARESONGINFO_CMD_COLLECT_DELETE = 11;
	private static int m_QueryIndex = 0;
	/**
	 * Static, so all instances share one cache, and the last successful fetch from any instance
	 * replaces it.
	 */
	private static ShareSongItem m_ShareSong= null;
	
	/**
	 * Field initializers run after the superclass constructor returns, so this reads m_UrlControl
	 * as MKQuery has left it.
	 */
	private String m_Url = m_UrlControl.get_ShareSongInfoUrl();
	/**
	 * Written by each shareSongInfoThread constructor and read by that thread's run.
	 */
	private String m_UrlEx ;
	
	public ShareSongInfoQuery(Context context,MyListener l,String tag) {
		super(context,l,tag);
		m_InfoType = SHARESONGINFO_GET_INFO;
	}

	/**
	 * The isRandom value is not read; choosing this overload is what selects random mode.
	 */
	public ShareSongInfoQuery(Context context,MyListener l,String tag,boolean isRandom) {
		super(context,l,tag);
		m_InfoType = SHARESONGINFO_GET_RANDOMINFO;
	}

	/**
	 * Returns the cached item or null, never a fresh one. Example: in random mode with index 5
	 * cached, a call with 9 and update 0 returns the index-5 item. A miss returns null whether or
	 * not a new fetch actually started.
	 */
	public  ShareSongItem m_GetShareSongInfo(int shareSongIndex,int update){
		ShareSongItem tshare = null;
		if(update == 0 && m_ShareSong != null && (m_InfoType == SHARESONGINFO_GET_RANDOMINFO  || m_ShareSong.getM_ShareSongIndex() == shareSongIndex)){
			tshare = m_ShareSong;
		}else {
			m_QueryShareSongInfo(shareSongIndex);
		}
		return tshare;
	}

	public  ShareSongItem m_GetShareSongInfo(int shareSongIndex){
		return m_GetShareSongInfo(shareSongIndex,0);
	}

	/**
	 * A miss gives "will_query" when a fetch was started (code 2) and "error_queryig" when one was
	 * already running (code 1).
	 */
	public  String m_GetSongName(int shareSongIndex,int update){
		String ret= "error_queryig";
		if(update == 0 && m_ShareSong != null && m_ShareSong.getM_ShareSongIndex() == shareSongIndex){
			ret = m_ShareSong.getM_SongName();
		}else {
			int query = m_QueryShareSongInfo(shareSongIndex);
			if(query == 2){
				ret = "will_query";
			}
		}
		return ret;
	}
	public  String m_GetSongName(int shareSongIndex){
		return m_GetSongName(shareSongIndex,0);
	}
	
	/**
	 * On a miss the result is the fetch status code (2 started, 1 already running) rather than a
	 * field value. m_GetFlowers, m_GetFavors, m_GetFavored and m_GetCompetitorFlag follow the same
	 * pattern.
	 */
	public  int m_GetVote(int shareSongIndex,int update){
		int ret = -1;
		if(update == 0 && m_ShareSong != null && m_ShareSong.getM_ShareSongIndex() == shareSongIndex){
			ret = m_ShareSong.getM_Vote();
		}else {
			ret = m_QueryShareSongInfo(shareSongIndex);
		}
		return ret;
	}
	public  int m_GetVote(int shareSongIndex){
		return m_GetVote(shareSongIndex,0);
	}
	
	public  int m_GetFlowers(int shareSongIndex,int update){
		int ret = -1;
		if(update == 0 && m_ShareSong != null && m_ShareSong.getM_ShareSongIndex() == shareSongIndex){
			ret = m_ShareSong.getM_Flowers();
		}else {
			ret = m_QueryShareSongInfo(shareSongIndex);
		}
		return ret;
	}
	public  int m_GetFlowers(int shareSongIndex){
		return m_GetFlowers(shareSongIndex,0);
	}

	public  int m_GetFavors(int shareSongIndex,int update){
		int ret = -1;
		if(update == 0 && m_ShareSong != null && m_ShareSong.getM_ShareSongIndex() == shareSongIndex){
			ret = m_ShareSong.getM_Favors();
		}else {
			ret = m_QueryShareSongInfo(shareSongIndex);
		}
		return ret;
	}

	public  int m_GetFavors(int shareSongIndex){
		return m_GetFavors(shareSongIndex,0);
	}
	
	public  int m_GetFavored(int shareSongIndex,int update){
		int ret = -1;
		if(update == 0 && m_ShareSong != null && m_ShareSong.getM_ShareSongIndex() == shareSongIndex){
			ret = m_ShareSong.getM_Favored();
		}else {
			ret = m_QueryShareSongInfo(shareSongIndex);
		}
		return ret;
	}
	public  int m_GetFavored(int shareSongIndex){
		return m_GetFavored(shareSongIndex,0);
	}
	public  int m_GetCompetitorFlag(int shareSongIndex,int update){
		int ret = -1;
		if(update == 0 && m_ShareSong != null && m_ShareSong.getM_ShareSongIndex() == shareSongIndex){
			ret = m_ShareSong.getM_CompetitorFlag();
		}else {
			ret = m_QueryShareSongInfo(shareSongIndex);
		}
		return ret;
	}
	public  String m_GetUserID(int shareSongIndex){
		return m_GetUserID(shareSongIndex,0);
	}
	public  String m_GetUserID(int shareSongIndex,int update){
		String ret = "error_queryig";
		if(update == 0 && m_ShareSong != null && m_ShareSong.getM_ShareSongIndex() == shareSongIndex){
			ret = new StringBuilder(String.valueOf(m_ShareSong.getM_UserId())).toString();
		}else {
			int query = m_QueryShareSongInfo(shareSongIndex);
			if(query == 2){
				ret = "will_query";
			}
		}
		return ret;

	}

	public  int m_GetCompetitorFlag(int shareSongIndex){
		return m_GetCompetitorFlag(shareSongIndex,0);
	}

	public  String m_GetCompetitorName(int shareSongIndex,int update){
		String ret = "error_queryig";
		if(update == 0 && m_ShareSong != null && m_ShareSong.getM_ShareSongIndex() == shareSongIndex){
			ret = m_ShareSong.getM_CompetitorName();
		}else {
			int query = m_QueryShareSongInfo(shareSongIndex);
			if(query == 2){
				ret = "will_query";
			}
		}
		return ret;
	}
	
	public  String m_GetCompetitorName(int shareSongIndex){
		return m_GetCompetitorName(shareSongIndex,0);
	}

	/**
	 * Worker for one info fetch. Its run method ends by sending exactly one message to the
	 * listener.
	 */
	public class myThread implements Runnable {

		int ShareSongIndex = -1;

		public myThread(int ShareSongIndex) {
			this.ShareSongIndex = ShareSongIndex;
			// The flag is set here, on the caller's thread and before start(), so a second
			// m_QueryShareSongInfo call sees 1 at once.
			m_QueryIndex ++;
			m_NetQuerying = 1;
		}

		public void run() {
			// "t" carries the current time in milliseconds; "encode" is always "1" for this
			// request.
			String[] tmpkey = { "type", "shareSongIndex", "t", "encode" };
			String[] tmpvalue = { String.valueOf(m_InfoType), String.valueOf(ShareSongIndex),
					String.valueOf(System.currentTimeMillis()), "1" };

			String[] key = { "userid", "uid", "webContent" };
			// The token is sent as the "uid" value and is also the AES key for the parameter
			// block.
			String[] value = { mUserUtil.m_GetUidStr(), mUserUtil.m_GetToken(), AES.encrypt(MKJson.paramToJson(tmpkey, tmpvalue, true), mUserUtil.m_GetToken()) };
			String[] retJson = { "status", "errorCode" };
			// The 24 names map to reArray indices 0 to 23 below.
			String[] reJson = { "shareSongIndex", "songIndex", "songName", "userId", "nickName", "score",
					"playTimes", "flower", "mvFlag", "competitorFlag", "duetFlag", "time", "titleFlag",
					"vote", "alterFlag", "picUrl", "picMd5", "url", "competitorName", "favors", "favored",
					"tobeDuetIndex", "chours","tim"};

			HttpPostRequest postMobile = new HttpPostRequest();
			int res = postMobile.requestHttp(m_Url, key, value);
			String webContent = postMobile.getWebContext();
			MKLog.debug("webContent = " + webContent);
			// A reply counts only when res is 1 and the body is non-blank; anything else is
			// reported as MSG_ID_RELOAD with the code.
			if(res == 1 && webContent != null && webContent.trim().length()>0)
			{
					try {
						Json json = new Json();
						String[] array = json.getJSON(webContent, retJson, true);
						// A status of "0" is a refusal. A non-blank errorCode is forwarded,
						// otherwise the status itself is.
						if (array[0].equals("0")){
							// The flag is cleared before notifying, so the listener can start a
							// new fetch straight away.
							m_NetQuerying = 0;
							if(array[1].trim().length()>0){
								myControlUART(MyListener.MSG_ID_ERROR_CODE,array[1].trim());
							}else{
								Log.e(TAG, "array[0].equals(0) error");
								myControlUART(MyListener.MSG_ID_ERROR_CODE,"array[0] = "+array[0]);
							}
						}else{
							// Parsing a missing or non-numeric value with Integer.valueOf throws
							// NumberFormatException, which the catch below reports, and the old
							// cache stays in place.
							String[] reArray= json.getJSON(webContent, reJson, true);
							// Constructor arguments do not follow reJson order: the first is fixed
							// at 0, and after songName (2) come nickName (4), score (5), then
							// userId (3).
							m_ShareSong = new ShareSongItem(0,
							Integer.valueOf(reArray[0]).intValue(),
							Integer.valueOf(reArray[1]).intValue(),
							reArray[2], 
							reArray[4],						
							Integer.valueOf(reArray[5]).intValue(),
							Integer.valueOf(reArray[3]).intValue(),						
							Integer.valueOf(reArray[11]).intValue(),						
							Integer.valueOf(reArray[6]).intValue(),						
							Integer.valueOf(reArray[8]).intValue(),						
							Integer.valueOf(reArray[9]).intValue(),						
							reArray[18],						
							Integer.valueOf(reArray[13]).intValue(),						
							Integer.valueOf(reArray[10]).intValue(),						
							Integer.valueOf(reArray[12]).intValue(),						
							Integer.valueOf(reArray[7]).intValue(),						
							Integer.valueOf(reArray[14]).intValue(),						
							Integer.valueOf(reArray[19]).intValue(),						
							Integer.valueOf(reArray[20]).intValue(),						
							reArray[15],
							reArray[16],
							reArray[17],
							Integer.valueOf(reArray[21]).intValue(),
							Integer.valueOf(reArray[22]).intValue(),
							Integer.valueOf(reArray[23]).intValue()
							);
							// The cache is replaced before DATA_READY is sent, so getters called
							// with update 0 from the listener read the new values. The payload is
							// the requested index.
							m_NetQuerying = 0;
							myControlUART(MyListener.MSG_ID_DATA_READY,Integer.valueOf(ShareSongIndex));
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Clearing the flag here too lets a later call fetch again after a parse
						// failure.
						m_NetQuerying = 0;
						myControlUART(MyListener.MSG_ID_ERROR_STRING,e.toString());
					}
			}else{
				m_NetQuerying = 0;
				myControlUART(MyListener.MSG_ID_RELOAD,"res = "+res);
			}
		}
	}
	
//	verf ID useid vote flower listen favor ect	
	public class shareSongInfoThread implements Runnable {

		int ShareSongIndex = -1;
		int Cmd = -1;

		/**
		 * All six command constants select the command URL. Any other value leaves m_UrlEx null,
		 * and run then posts to m_Url.
		 */
		public shareSongInfoThread(int cmd, int ShareSongIndex) {
			this.ShareSongIndex  = ShareSongIndex;
			this.Cmd = cmd;
			m_QueryIndex ++;
			if(Cmd == SHARESONGINFO_CMD_LISTEN || Cmd == SHARESONGINFO_CMD_SENDFLOWER || Cmd == SHARESONGINFO_CMD_VOTE || Cmd == SHARESONGINFO_CMD_COLLECT|| Cmd == SHARESONGINFO_CMD_DELETE|| Cmd == SHARESONGINFO_CMD_COLLECT_DELETE){
				m_UrlEx = m_UrlControl.get_ShareSongCmdUrl();
			}else {
				m_UrlEx = null;
			}
		}

		public void run() {
			// Unlike the fetch, there is no "encode" parameter, and the reply is parsed with the
			// two-argument getJSON.
			String[] tmpkey = { "type", "shareSongIndex", "t" };
			String[] tmpvalue = { String.valueOf(Cmd), String.valueOf(ShareSongIndex),
					String.valueOf(System.currentTimeMillis()) };

			String[] key = { "userid", "uid", "webContent" };
			String[] value = { mUserUtil.m_GetUidStr(), mUserUtil.m_GetToken(), AES.encrypt(MKJson.paramToJson(tmpkey, tmpvalue, true), mUserUtil.m_GetToken()) };
			String[] retJson = { "status", "errorCode", "total" };

			HttpPostRequest postMobile = new HttpPostRequest();
			int res = -1;
			if(m_UrlEx != null){
				MKLog.debug("shareSongInfoThread m_UrlEx = "+m_UrlEx);
				res = postMobile.requestHttp(m_UrlEx, key,value);
			}else{
				MKLog.debug("shareSongInfoThread m_Url = "+m_Url);
				res = postMobile.requestHttp(m_Url, key, value);
			}
			
			String webContent = postMobile.getWebContext();
			MKLog.debug("shareSongInfoThread webContent = "+webContent);
			if(res == 1 && webContent != null && webContent.trim().length()>0)
			{
					try {
						Json json = new Json();
						String[] array = json.getJSON(webContent, retJson);
						if (array[0].equals("0")){
							if(array[1].trim().length()>0){
								myControlUART(MyListener.MSG_ID_ERROR_CODE,array[1].trim());
							}else{
								Log.e(TAG, "array[0].equals(0) error");
								myControlUART(MyListener.MSG_ID_ERROR_CODE,"array[0] = "+array[0]);
							}
						}else{
							// The server's total is the DATA_READY payload. Neither the cache nor
							// m_NetQuerying is touched, so cached counts keep their old values
							// until a fetch with update 1.
							int total =Integer.valueOf(array[2]);
							myControlUART(MyListener.MSG_ID_DATA_READY,Integer.valueOf(total));
						}
					} catch (Exception e) {
						e.printStackTrace();
						myControlUART(MyListener.MSG_ID_ERROR_STRING,e.toString());
					}
			}else{
				myControlUART(MyListener.MSG_ID_RELOAD,"res = "+res);
			}
		}
	}
	
	//query for share song info,
//	get user id name uri flower vote
	public int m_QueryShareSongInfo(int songIndexTag){
		// Returns 2 when a thread was started and 1 when this instance already has a fetch
		// running.
		int ret = 1;
		if(m_NetQuerying != 1){
			Thread loadThread = new Thread(new myThread(songIndexTag));
			loadThread.start();
			ret = 2;
		}
		return ret;
	}
	
	private int m_Ising(int ShareSongIndex){
		return 0;
	}
	/**
	 * Flower, vote, collect and listen are sent only when the cache holds this index. Otherwise
	 * nothing is sent, and 0 is returned either way.
	 */
	public int m_SendFlower(int ShareSongIndex){
		int ret = 0;
		if(m_ShareSong != null && ShareSongIndex == m_ShareSong.getM_ShareSongIndex()){
			Thread loadThread = new Thread(new shareSongInfoThread(SHARESONGINFO_CMD_SENDFLOWER,ShareSongIndex));
			loadThread.start();
		}
		return ret;
	}
	public int m_Vote(int ShareSongIndex){
		int ret = 0;
		if(m_ShareSong != null && ShareSongIndex == m_ShareSong.getM_ShareSongIndex()){
			Thread loadThread = new Thread(new shareSongInfoThread(SHARESONGINFO_CMD_VOTE,ShareSongIndex));
			loadThread.start();
		}
		return ret;
	}
	public int m_Collect(int ShareSongIndex){
		int ret = 0;
		if(m_ShareSong != null && ShareSongIndex == m_ShareSong.getM_ShareSongIndex()){
			Thread loadThread = new Thread(new shareSongInfoThread(SHARESONGINFO_CMD_COLLECT,ShareSongIndex));
			loadThread.start();
		}
		return ret;
	}
	public int m_Listen(int ShareSongIndex){
		int ret = 0;
		if(m_ShareSong != null && ShareSongIndex == m_ShareSong.getM_ShareSongIndex()){
			Thread loadThread = new Thread(new shareSongInfoThread(SHARESONGINFO_CMD_LISTEN,ShareSongIndex));
			loadThread.start();
		}
		return ret;
	}
	/**
	 * Delete and delete-collect do not check the cache, so they run for any index.
	 */
	public int m_Delete(int ShareSongIndex){
		int ret = 0;
		Thread loadThread = new Thread(new shareSongInfoThread(SHARESONGINFO_CMD_DELETE,ShareSongIndex));
		loadThread.start();
		return ret;
	}
	public int m_DeleteCollect(int ShareSongIndex){
		int ret = 0;
		Thread loadThread = new Thread(new shareSongInfoThread(SHARESONGINFO_CMD_COLLECT_DELETE,ShareSongIndex));
		loadThread.start();
		return ret;

	}
	private int m_Comment(int ShareSongIndex){
		return 0;
	}
	private int m_Share(int ShareSongIndex){
		return 0;
	}

}

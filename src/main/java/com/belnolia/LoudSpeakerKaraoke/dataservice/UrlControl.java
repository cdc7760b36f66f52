/*
 * Holds the web service addresses the client uses and builds a few of them from arguments. Most
 * addresses are instance fields with getters and setters, so a setter changes only that instance;
 * the three host names, the error address and the error query state are static. GetSingerImgUrl
 * and GetMusUrl build file addresses from an id, and GetNetListUrl picks a list address from a
 * numeric list type. GetErrorString posts an error code to the server on a worker thread while the
 * caller waits for the decoded message.
 */
package com.belnolia.LoudSpeakerKaraoke.dataservice;

import android.content.Context;

import com.belnolia.LoudSpeakerKaraoke.http.HttpPostRequest;
import com.belnolia.utils.MKNetConnect;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class UrlControl {
	/**
	 * Public and static, so any code can read or replace these host names for all instances at
	 * once.
	 */
	public static String IP51karaM = "m.songhall.example";
	public static String IP51karaPK = "www.songhall-pk.example";
	public static String IP51kara = "www.songhall.example";
	/**
	 * Prefix that GetMusUrl builds song file addresses on.
	 */
	private String m_MusUrlPrefixEx = "http://cdnsong.songhall-pk.example/song1/mus/";
	private String m_MusHifiUrlPrefixEx = "http://cdnsong.songhall-pk.example/song1/mus_hifi/";
	/**
	 * Empty until set_MusUrlPrefix is called; GetMusUrl does not read it.
	 */
	private String m_MusUrlPrefix = "";
	private String m_SingerImgUrlPrefix = "http://www.songhall.example/songhall_app/Public/Images/Singer/";
	/**
	 * Empty until set_BannerInfoUrl is called; GetNetListUrl returns it for list type 41, so that
	 * type yields an empty string before then.
	 */
	private String m_BannerInfoUrl = "";
	private String m_ShareSongInfoUrl = "http://www.songhall.example/songhall_app/index.php?m=Sharerecord&a=getShareSongInfo";
	private String m_UserInfoUrl = "http://www.songhall.example/songhall_app/index.php?m=User&a=getUserInfo";
	private String m_SongInfoUrl = "http://www.songhall.example/songhall_app/index.php?m=Song&a=getSongInfo";
	private String m_SingSongUrl = "http://www.songhall.example/songhall_app/index.php?m=Song&a=sing";
	private String m_GetUuidUrl = "http://www.songhall.example/songhall_app/index.php?m=User&a=getUuid";
	private String m_RegisterUrl = "http://www.songhall.example/songhall_app/index.php?m=User&a=register";
	private String m_LoginUrl = "http://www.songhall.example/songhall_app/index.php?m=User&a=login";
	private String m_UpdateLoginStatusUrl = "http://www.songhall.example/songhall_app/index.php?m=User&a=updateLogin";
	private String m_GetIdByUuid = "http://www.songhall.example/songhall_app/index.php?m=User&a=getUserInfoByUuid";
	private String m_UploadFileUrl = "http://www.songhall.example/songhall_app/index.php?m=Sharerecord&a=uploadRecordFile";
	private String m_UploadFileRecShare = "http://www.songhall.example/songhall_app/index.php?m=Sharerecord&a=shareRecord";
	private String m_AppUploadCheckUrl = "http://www.songhall.example/songhall/client/kketv/appUpdatePermit.php";
	private String m_ShareSongCmdUrl = "http://www.songhall.example/songhall_app/index.php?m=Sharerecord&a=operateSharesong";
	private String m_FeedBackUrl = "http://www.songhall.example/songhall_app/index.php?m=Feedback&a=feed";
	private String m_RankInfoUrl = "http://www.songhall.example/songhall_app/index.php?m=Cmp&a=getCmpInformation";
	private String m_AppLimitUrl = "http://www.songhall.example/songhall_app/index.php?m=Common&a=appLimit";
	private String m_PayUrl = "http://www.songhall.example/songhall_app/index.php?m=Pay&a=getPayInfo";
	/**
	 * Static, unlike the other addresses, because the static GetErrorString reads it from its
	 * worker thread.
	 */
	private static String m_ErrorUrl = "http://www.songhall.example/songhall_app/index.php?m=Common&a=getErrorString";
	private String m_MusUrl = "http://www.songhall.example/songhall_app/index.php?m=Common&a=getMusUrl";
	public String get_RankInfoUrl() {
		return m_RankInfoUrl;
	}
	
	public String get_MusUrlPrefix() {
		return m_MusUrlPrefix;
	}
	public void set_MusUrlPrefix(String m_MusUrlPrefix) {
		this.m_MusUrlPrefix = m_MusUrlPrefix;
	}
	public String get_SingerImgUrlPrefix() {
		return m_SingerImgUrlPrefix;
	}
	public void set_SingerImgUrlPrefix(String m_SingerImgUrlPrefix) {
		this.m_SingerImgUrlPrefix = m_SingerImgUrlPrefix;
	}
	public String get_BannerInfoUrl() {
		return m_BannerInfoUrl;
	}

	public void set_BannerInfoUrl(String m_BannerInfoUrl) {
		this.m_BannerInfoUrl = m_BannerInfoUrl;
	}

	public String getM_UserInfoUrl() {
		return m_UserInfoUrl;
	}

	public void setM_UserInfoUrl(String m_UserInfoUrl) {
		this.m_UserInfoUrl = m_UserInfoUrl;
	}

	/**
	 * Appends the id and a .jpg extension to the current prefix with no padding, so id 123 gives
	 * the prefix followed by 123.jpg; set_SingerImgUrlPrefix changes the result.
	 */
	public String GetSingerImgUrl(int singerid)
	{
		
		return m_SingerImgUrlPrefix + singerid+".jpg";
	}
	

	public String GetUpdateLoginStatusUrl() {
		return m_UpdateLoginStatusUrl;
	}

	public String getM_FeedBackUrl() {
		return m_FeedBackUrl;
	}
	
	
	public String getM_MusUrl() {
		return m_MusUrl;
	}

	/**
	 * Builds prefix, folder, slash, file name and .MUS. The folder is songid / 1000 padded to two
	 * digits and the file name is songid padded to five digits. Example: 1234 gives folder 01 and
	 * file 01234.MUS, and 56789 gives 56/56789.MUS. Ids of 100000 and above keep all their digits
	 * in both parts, so 123456 gives 123/123456.MUS.
	 */
	public String GetMusUrl(int songid) {
		
		int num = songid / 1000;
		String numstr;
		if (num < 10) {
			
			numstr = "0" + num;
			
		} else {
			numstr = num+"";
		}
		
		// Zero-pad the song index to five digits
		String songidstr;
		
		if (songid < 10000 && songid >= 1000) {
			songidstr = "0" + songid;
		} else if (songid < 1000 && songid >= 100) {
			songidstr = "00" + songid;
		} else if (songid < 100 && songid >= 10) {
			songidstr = "000" + songid;
		} else if (songid < 10) {
			songidstr = "0000" + songid;
		} else {
			songidstr = songid + "";
		}
		
		// Every part is a plain string, so the format only joins them in order.
		return String.format("%s%s%s%s%s", m_MusUrlPrefixEx, numstr, "/", songidstr,
				".MUS");
	}
	
	
	public String get_ShareSongInfoUrl() {
		return m_ShareSongInfoUrl;
	}

	public String get_ShareSongCmdUrl() {
		return m_ShareSongCmdUrl;
	}
	
	
	public void set_ShareSongInfoUrl(String m_ShareSongInfoUrl) {
		this.m_ShareSongInfoUrl = m_ShareSongInfoUrl;
	}

	public String getM_SongInfoUrl() {
		return m_SongInfoUrl;
	}

	public void setM_SongInfoUrl(String m_SongInfoUrl) {
		this.m_SongInfoUrl = m_SongInfoUrl;
	}

	public String getM_GetUuidUrl() {
		return m_GetUuidUrl;
	}

	public void setM_GetUuidUrl(String m_GetUuidUrl) {
		this.m_GetUuidUrl = m_GetUuidUrl;
	}

	public String getM_RegisterUrl() {
		return m_RegisterUrl;
	}

	public void setM_RegisterUrl(String m_RegisterUrl) {
		this.m_RegisterUrl = m_RegisterUrl;
	}

	public String getM_LoginUrl() {
		return m_LoginUrl;
	}

	public void setM_LoginUrl(String m_LoginUrl) {
		this.m_LoginUrl = m_LoginUrl;
	}

	public String getM_GetIdByUuid() {
		return m_GetIdByUuid;
	}

	public void setM_GetIdByUuid(String m_GetIdByUuid) {
		this.m_GetIdByUuid = m_GetIdByUuid;
	}

	public String getM_UploadFileUrl() {
		return m_UploadFileUrl;
	}

	public void setM_UploadFileUrl(String m_UploadFileUrl) {
		this.m_UploadFileUrl = m_UploadFileUrl;
	}

	public String getM_UploadFileRecShare() {
		return m_UploadFileRecShare;
	}

	public void setM_UploadFileRecShare(String m_UploadFileRecShare) {
		this.m_UploadFileRecShare = m_UploadFileRecShare;
	}

	public String getM_SingSongUrl() {
		return m_SingSongUrl;
	}

	public void setM_SingSongUrl(String m_SingSongUrl) {
		this.m_SingSongUrl = m_SingSongUrl;
	}

	public String getM_AppUploadCheckUrl() {
		return m_AppUploadCheckUrl;
	}

	public void setM_AppUploadCheckUrl(String m_AppUploadCheckUrl) {
		this.m_AppUploadCheckUrl = m_AppUploadCheckUrl;
	}
	
	public String getM_AppLimitUrl() {
		return m_AppLimitUrl;
	}

	public void setM_AppLimitUrl(String m_AppLimitUrl) {
		this.m_AppLimitUrl = m_AppLimitUrl;
	}
	
	public String getM_PayUrl() {
		return m_PayUrl;
	}

	/**
	 * Maps a list type code to the address that serves it. Several codes share one address: 21 to
	 * 24, 61 to 63, the six codes 3 to 7 and 9, and 81 with 83. Any code not listed, such as 8,
	 * returns an empty string.
	 */
	public String GetNetListUrl(int type)
	{
		String retUrl = "";
		switch (type)
		{
		case 21:
			retUrl = "http://www.songhall.example/songhall_app/index.php?m=Song&a=getSongList";
			break;
			
		case 22:
			retUrl = "http://www.songhall.example/songhall_app/index.php?m=Song&a=getSongList";
			break;
			
		case 23:
			retUrl = "http://www.songhall.example/songhall_app/index.php?m=Song&a=getSongList";
			break;
			
		case 24:
			retUrl = "http://www.songhall.example/songhall_app/index.php?m=Song&a=getSongList";
			break;
			
		case 61:
			retUrl = "http://www.songhall.example/songhall_app/index.php?m=Cmp&a=getCmpList";
			break;

		case 62:
			retUrl = "http://www.songhall.example/songhall_app/index.php?m=Cmp&a=getCmpList";
			break;
		case 63:
			retUrl = "http://www.songhall.example/songhall_app/index.php?m=Cmp&a=getCmpList";
			break;

		case 10:
			retUrl = "http://www.songhall.example/songhall_app/index.php?m=Song&a=searchSongNameSinger";
			break;

		case 3:
			retUrl = "http://www.songhall.example/songhall_app/index.php?m=Sharerecord&a=getShareSongList";
			break;
		case 4:
			retUrl = "http://www.songhall.example/songhall_app/index.php?m=Sharerecord&a=getShareSongList";
			break;
		case 5:
			retUrl = "http://www.songhall.example/songhall_app/index.php?m=Sharerecord&a=getShareSongList";
			break;
		case 6:
			retUrl = "http://www.songhall.example/songhall_app/index.php?m=Sharerecord&a=getShareSongList";
			break;
		case 7:
			retUrl = "http://www.songhall.example/songhall_app/index.php?m=Sharerecord&a=getShareSongList";
			break;
		case 9:
			retUrl = "http://www.songhall.example/songhall_app/index.php?m=Sharerecord&a=getShareSongList";
			break;

		case 81:
			retUrl = "http://www.songhall.example/songhall_app/index.php?m=User&a=getUserList"; //获取用户排行
			break;
		case 83:
			retUrl = "http://www.songhall.example/songhall_app/index.php?m=User&a=getUserList"; //获取居前
			break;
		case 201:
			retUrl = "http://www.songhall.example/songhall_app/index.php?m=User&a=optPhone";
			break;
			
		case 71:
			retUrl = "http://www.songhall.example/songhall_app/index.php?m=Notice&a=getNoticeList";//获取公告列表
			break;

		case 41:
			// Returns the field's value at call time rather than a fixed address.
			retUrl = m_BannerInfoUrl;
			break;

		case 91:
			retUrl = "http://www.songhall.example/songhall_app/index.php?m=Layout&a=getIndexBanner"; // 首页广告
			break;
			
		case 92:
			retUrl = "http://www.songhall.example/songhall_app/index.php?m=Layout&a=getMySpaceBanner"; //个人空间
			break;
			
		case 93:
			retUrl = "http://www.songhall.example/songhall_app/index.php?m=Layout&a=getKKCenterBanner"; //ktv现场模 
			break;
		case 94:
			retUrl = "http://www.songhall.example/songhall_app/index.php?m=Layout&a=getNoticeRight"; // 右侧图标
			break;
			
		case 95:
			retUrl = "http://www.songhall.example/songhall_app/index.php?m=Layout&a=getPlayerAds"; //播放歌曲模块
			break;
			
		case 101:
			retUrl = "http://www.songhall.example/songhall_app/index.php?m=HonorCoin&a=getCoinDescribe"; //KK币
			break;
			
		case 102:
			retUrl = "http://www.songhall.example/songhall_app/index.php?m=HonorCoin&a=getHonorDescribe"; // 荣誉值
			break;
					
		}
		return retUrl;
	}
	
	/**
	 * Set to 0 before each query and to 1 by the worker when it finishes; volatile so the waiting
	 * caller sees the worker's write.
	 */
	private static volatile int queryEnd = 0;
	/**
	 * Static and shared between the caller and the worker, so only one query may run at a time;
	 * the synchronized overload below gives that by locking the class.
	 */
	private static String errorStr = "";
	private static String errorCode = "";
	/**
	 * Returns an empty string straight away, without any request, when MKNetConnect reports no
	 * network.
	 */
	public static String GetErrorString(String errcode,Context context)
	{	
		if(!MKNetConnect.isNetWorkAvailable(context))
			return "";
		return GetErrorString(errcode);
	}
	/**
	 * Blocks the caller until the server answers or the request fails, checking every 100 ms; on
	 * any failure or unmatched reply it returns an empty string. The class lock is held for the
	 * whole wait, so concurrent callers run one after another.
	 */
	public static synchronized String GetErrorString(String errcode)
	{	
		errorStr = "";
		errorCode = errcode;
		queryEnd = 0;
		
		// Query on a worker thread and block until it finishes
		Thread thread = new Thread()
		{
	    	public void run()
	    	{
	    		try {
	    			HttpPostRequest postMobile = new HttpPostRequest();
	    			String[] key = { "code" };
	    			String[] value = { errorCode };
	    			// Sends the code as the single form field named code; a result of 1 is taken
	    			// as success.
	    			int res = postMobile.requestHttp(m_ErrorUrl, key, value);
	    			String webContent = postMobile.getWebContext();
	    			if(res == 1){
	    				// The reply is read as code#message. Example: for code E01 a reply
	    				// E01#Bad%20name yields Bad name; a reply with no # or with another code
	    				// leaves errorStr empty.
	    				String[] array = webContent.split("#");
	    				if(array.length >= 2)
		    			{
		    				if(array[0].equals(errorCode))
		    				{
		    					try {
									errorStr = URLDecoder.decode(array[1],"utf-8");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
									queryEnd = 1;
								}
		    				}
		    			}
	    			}	    			
	    			// Reached on the normal path whatever the result; the outer catch handles
	    			// exceptions such as a null reply, so every path ends the caller's wait.
	    			queryEnd = 1;
	    		} catch (Exception e) {
	    			e.printStackTrace();
	    			queryEnd = 1;
	    		}
	    	}
		};
		thread.start();
		// An interrupt is only printed; the loop keeps polling until queryEnd changes.
		while(queryEnd == 0)
		{
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	    
		// Read after the worker has set queryEnd; errorStr is written before that volatile flag on
		// each path, so the message is visible here.
		return errorStr;
	}
}

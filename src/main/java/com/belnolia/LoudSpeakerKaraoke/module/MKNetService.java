/*
 * Exposes a native networking service through static methods over one shared JNIService handle
 * named "net". Most methods either exec a named command with an optional string argument, or first
 * store key/value pairs for a command with setCmdPara and then exec it. Returned data is read
 * afterwards with getEventParaValue, keyed by the command or event name and a parameter key, so
 * each query method must exec its command just before reading. Upload and download progress is
 * delivered to callbacks registered with setEventCallback, and updateSelf hands the handle an
 * elapsed time.
 */
package com.belnolia.LoudSpeakerKaraoke.module;

import com.belnolia.LoudSpeakerKaraoke.jni.JNIService;
import com.belnolia.LoudSpeakerKaraoke.jni.JNIServiceCallback;

public class MKNetService {
	private static String m_name = "net";
	/**
	 * Created when the class loads and shared by every method, so parameters and event values for
	 * all commands live on this one handle.
	 */
	private static JNIService m_hdle = new JNIService(m_name);
	/**
	 * Command names, used both as exec commands and as the groups under which setCmdPara stores
	 * values.
	 */
	public static String m_cmdInit = "init";
	public static String m_cmdDeInit = "deinit";
	public static String m_cmdSetNetConn = "setnetconn";
	public static String m_cmdGetNetConn = "getnetconn";
	public static String m_cmdLogin = "login";
	public static String m_cmdGetPercent = "getpercent";
	public static String m_cmdUpload = "upload";
	public static String m_cmdDownload = "download";
	public static String m_cmdCancelUpload = "cancelupload";
	public static String m_cmdCancelDownload = "canceldownload";
	public static String m_cmdQueryUpload = "queryupload";
	public static String m_cmdQueryDownload = "querydownload";
	public static String m_cmdHttpSyncPost = "httpsyncpost";
	
	/**
	 * Parameter keys for setCmdPara and for reading values back with getEventParaValue.
	 */
	public static String m_paraConn = "conn";
	public static String m_paraUsrID = "userid";
	public static String m_paraUUID = "uuid";
	public static String m_paraToken = "token";
	public static String m_paraTskName = "name";
	public static String m_paraType = "type";
	public static String m_paraNickName = "nickname";
	public static String m_paraSingerName = "singername";
	public static String m_paraFilePath = "filepath";
	public static String m_paraUrl = "url";
	public static String m_paraPicIndex = "picindex";
	public static String m_paraSongId = "songid";
	public static String m_paraIsMTV = "ismtv";
	public static String m_paraIsCamera = "iscamera";
	public static String m_paraScore = "score";
	public static String m_paraIsCanSai = "iscansai";
	public static String m_paraBuTui = "butui";
	public static String m_paraParent = "parent";
	public static String m_paraMaxDuetNum = "maxduetnum";
	public static String m_paraIsDuet = "isduet";
	public static String m_paraIsStartDuet = "isstartduet";
	public static String m_paraCmpType = "cmptype";
	public static String m_paraCmpId = "cmpid";
	public static String m_paraContent = "content";
	public static String m_paraMd5 = "md5";
	public static String m_paraPercent = "percent";
	/**
	 * Unlike the other keys this one starts with '&'; httpSyncPost stores the target URL under it.
	 */
	public static String m_paraHttpSyncPostUrl = "&url";
	
	/**
	 * Values sent for the conn and type parameters.
	 */
	public static String m_paraValueOnline = "online";
	public static String m_paraValueOffline = "offline";
	public static String m_paraValueSong = "song";
	public static String m_paraValuePic = "pic";
	
	/**
	 * Event names and value keys for upload and download callbacks; the event names equal the
	 * upload and download command strings.
	 */
	public static String m_eventUpload = "upload";
	public static String m_eventDownload = "download";
	public static String m_eventUploadId = "id";
	public static String m_eventUploadUrl = "url";
	public static String m_eventUploadPercent = "percent";
	public static String m_eventUploadErrorCode = "errorcode";
	
	/**
	 * exec returns an int status; getConn and the query methods treat 0 as success.
	 */
	public static int init()
	{
		return m_hdle.exec(m_cmdInit, null);
	}
	
	public static int deinit()
	{
		return m_hdle.exec(m_cmdDeInit, null);
	}
	
	public static int updateSelf(int escapeTime)
	{
		return m_hdle.update(escapeTime);
	}
	
	public static int setConn(String conn)
	{
		return m_hdle.exec(m_cmdSetNetConn, conn);
	}
	
	/**
	 * A nonzero exec status yields "offline" instead of null; on success the conn value the handle
	 * reports is returned as is.
	 */
	public static String getConn()
	{
		if (0 == m_hdle.exec(m_cmdGetNetConn, null))
		{
			return m_hdle.getEventParaValue(m_cmdGetNetConn, m_paraConn);
		}
		
		return m_paraValueOffline;
	}
	
	/**
	 * All three credentials are stored on the login command before exec so the command runs with
	 * them.
	 */
	public static int setLogin(String usrid, String uuid, String token)
	{
		m_hdle.setCmdPara(m_cmdLogin, m_paraUsrID, usrid);
		m_hdle.setCmdPara(m_cmdLogin, m_paraUUID, uuid);
		m_hdle.setCmdPara(m_cmdLogin, m_paraToken, token);
		return m_hdle.exec(m_cmdLogin, null);
	}
		
	/**
	 * The id is sent as a decimal string argument, e.g. 7 becomes "7", and only the exec status is
	 * returned; no percent value is read back here.
	 */
	public static int getPercent(int id)
	{
		return m_hdle.exec(m_cmdGetPercent, String.valueOf(id));
	}
	
	/**
	 * Sets type to "song" plus 17 further keys, 18 setCmdPara calls in all, then execs the upload
	 * command. int arguments are converted with String.valueOf, e.g. score 95 is sent as "95".
	 */
	public static int uploadRecSong(String name, String nickname, String singername, String filepath, String url, int songid, int ismtv, int iscamera, int score, int iscansai, int butui, int parent, int isduet, int isstartduet, int cmptype, int cmpid, String content)
	{
		m_hdle.setCmdPara(m_cmdUpload, m_paraType, m_paraValueSong);
		m_hdle.setCmdPara(m_cmdUpload, m_paraTskName, name);
		m_hdle.setCmdPara(m_cmdUpload, m_paraNickName, nickname);
		m_hdle.setCmdPara(m_cmdUpload, m_paraSingerName, singername);
		m_hdle.setCmdPara(m_cmdUpload, m_paraFilePath, filepath);
		m_hdle.setCmdPara(m_cmdUpload, m_paraUrl, url);
		m_hdle.setCmdPara(m_cmdUpload, m_paraSongId, String.valueOf(songid));
		m_hdle.setCmdPara(m_cmdUpload, m_paraIsMTV, String.valueOf(ismtv));
		m_hdle.setCmdPara(m_cmdUpload, m_paraIsCamera, String.valueOf(iscamera));
		m_hdle.setCmdPara(m_cmdUpload, m_paraScore, String.valueOf(score));
		m_hdle.setCmdPara(m_cmdUpload, m_paraIsCanSai, String.valueOf(iscansai));
		m_hdle.setCmdPara(m_cmdUpload, m_paraBuTui, String.valueOf(butui));
		m_hdle.setCmdPara(m_cmdUpload, m_paraParent, String.valueOf(parent));
		m_hdle.setCmdPara(m_cmdUpload, m_paraIsDuet, String.valueOf(isduet));
		m_hdle.setCmdPara(m_cmdUpload, m_paraIsStartDuet, String.valueOf(isstartduet));
		m_hdle.setCmdPara(m_cmdUpload, m_paraCmpType, String.valueOf(cmptype));
		m_hdle.setCmdPara(m_cmdUpload, m_paraCmpId, String.valueOf(cmpid));
		m_hdle.setCmdPara(m_cmdUpload, m_paraContent, content);
		return m_hdle.exec(m_cmdUpload, null);
	}
	
	/**
	 * Shares the upload command with uploadRecSong but sets type to "pic" and only five keys in
	 * all.
	 */
	public static int uploadPic(String name, String filepath, String url, int picindex)
	{
		m_hdle.setCmdPara(m_cmdUpload, m_paraType, m_paraValuePic);
		m_hdle.setCmdPara(m_cmdUpload, m_paraTskName, name);
		m_hdle.setCmdPara(m_cmdUpload, m_paraUrl, url);
		m_hdle.setCmdPara(m_cmdUpload, m_paraFilePath, filepath);
		m_hdle.setCmdPara(m_cmdUpload, m_paraPicIndex, String.valueOf(picindex));
		return m_hdle.exec(m_cmdUpload, null);
	}
	
	public static int download(String name, String filepath, String url, String md5)
	{
		m_hdle.setCmdPara(m_cmdDownload, m_paraTskName, name);
		m_hdle.setCmdPara(m_cmdDownload, m_paraUrl, url);
		m_hdle.setCmdPara(m_cmdDownload, m_paraFilePath, filepath);
		m_hdle.setCmdPara(m_cmdDownload, m_paraMd5, md5);
		return m_hdle.exec(m_cmdDownload, null);
	}
	
	public static int cancelUpload(int id)
	{
		return m_hdle.exec(m_cmdCancelUpload, String.valueOf(id));
	}
	
	public static int cancelDownload(int id)
	{
		return m_hdle.exec(m_cmdCancelDownload, String.valueOf(id));
	}
	
	/**
	 * Returns null when exec reports failure, otherwise the name value stored for the queried
	 * upload.
	 */
	public static String queryUploadName(int id)
	{
		if (0 == m_hdle.exec(m_cmdQueryUpload, String.valueOf(id)))
		{
			return m_hdle.getEventParaValue(m_cmdQueryUpload, m_paraTskName);
		}
		
		return null;
	}
	
	/**
	 * Returns 0 both when exec fails and when no percent value exists, so 0 alone does not show
	 * whether the query worked. A value such as "42" becomes 42, while a non-numeric value makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	public static int queryUploadPercent(int id)
	{
		if (0 == m_hdle.exec(m_cmdQueryUpload, String.valueOf(id)))
		{
			String val = m_hdle.getEventParaValue(m_cmdQueryUpload, m_paraPercent);
			if (null != val)
		    {
				return Integer.parseInt(val);
		    }
			else
			{
				return 0;
			}
		}
		
		return 0;
	}
	
	/**
	 * Same pattern as queryUploadName, against the download command.
	 */
	public static String queryDownloadName(int id)
	{
		if (0 == m_hdle.exec(m_cmdQueryDownload, String.valueOf(id)))
		{
			return m_hdle.getEventParaValue(m_cmdQueryDownload, m_paraTskName);
		}
		
		return null;
	}
	
	/**
	 * Mirrors queryUploadPercent for downloads, with the same 0 result for both failure and a
	 * missing value.
	 */
	public static int queryDownloadPercent(int id)
	{
		if (0 == m_hdle.exec(m_cmdQueryDownload, String.valueOf(id)))
		{
			String val = m_hdle.getEventParaValue(m_cmdQueryDownload, m_paraPercent);
			if (null != val)
		    {
				return Integer.parseInt(val);
		    }
			else
			{
				return 0;
			}
		}
		
		return 0;
	}
	
	/**
	 * Adds any key/value pair to the pending HTTP post; call it before httpSyncPost so the pair is
	 * in place when the post runs.
	 */
	public static int httpSyncPostSetData(String key, String val)
	{
		return m_hdle.setCmdPara(m_cmdHttpSyncPost, key, val);
	}
	
	/**
	 * The URL is stored last, just before exec, so it goes out with the data set earlier through
	 * httpSyncPostSetData.
	 */
	public static int httpSyncPost(String url)
	{
		m_hdle.setCmdPara(m_cmdHttpSyncPost, m_paraHttpSyncPostUrl, url);
		return m_hdle.exec(m_cmdHttpSyncPost, null);
	}
	
	public static String getEventParaValue(String event, String name)
	{
		return m_hdle.getEventParaValue(event, name);
	}
	
	/**
	 * Returns -1 when the value is absent, e.g. "3" gives 3, and a non-numeric value throws
	 * NumberFormatException.
	 */
	public static int getEventParaIntValue(String event, String name)
	{
		String val = m_hdle.getEventParaValue(event, name);
		if (null != val)
	    {
			return Integer.parseInt(val);
	    }
		else
		{
			return -1;
		}
	}
	
	/**
	 * Registers cb for a named event such as m_eventUpload and returns the handle's status code.
	 */
	public static int setEventCallback(String event, JNIServiceCallback cb)
	{
		return m_hdle.setEventCallback(event, cb);
	}

}

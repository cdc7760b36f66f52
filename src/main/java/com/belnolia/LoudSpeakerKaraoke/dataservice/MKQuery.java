/*
 * Base class for all query objects. It holds the context, the listener, a token and a new
 * UrlControl. Each construction copies IMKSystem.mUserUtil into the static mUserUtil, which
 * request threads read. Subclasses report results only through the myControlUART overloads, which
 * forward a message id (with an optional payload and token) to the listener. When no listener is
 * set, they log and drop the message.
 */
package com.belnolia.LoudSpeakerKaraoke.dataservice;

import android.content.Context;
import android.util.Log;

import com.belnolia.LoudSpeakerKaraoke.IMKSystem;
import com.belnolia.LoudSpeakerKaraoke.listenter.MyListener;
import com.belnolia.LoudSpeakerKaraoke.util.UserUtil;

public class MKQuery {
	String TAG = "MKQuery";
	protected Context m_Context;
	protected MyListener m_MyListener = null;
	protected String m_Token;
	protected UrlControl m_UrlControl;
	public MKQuery(Context c,MyListener listener, String token )
	{
		m_Context = c;
		m_MyListener = listener;
		m_Token = token;
		m_UrlControl = new UrlControl();
		// The field is static, so every new query overwrites it for all instances.
		mUserUtil = IMKSystem.mUserUtil;
	}
	public void myControlUART(int iCmd)
	{
		// With no listener, the message is lost and only a log line is written.
		if(m_MyListener != null)
			m_MyListener.onMsgNotify(iCmd);
		else
			Log.e(TAG,"Some msg cannot send to Java yet 1");
	}

	/**
	 * Sends the token given at construction, while the three-argument form lets the caller supply
	 * another.
	 */
	public void myControlUART(int iCmd,Object pObj)
	{
		if(m_MyListener != null)
			m_MyListener.onMsgNotify(iCmd,pObj,m_Token);
		else
			Log.e(TAG,"Some msg cannot send to Java yet 2");
	}
	public void myControlUART(int iCmd,Object pObj,String token)
	{
		if(m_MyListener != null)
			m_MyListener.onMsgNotify(iCmd,pObj,token);
		else
			Log.e(TAG,"Some msg cannot send to Java yet 2");
	}

	public static int QUERYDB_SONG_NAME = 1;
	public static int QUERYDB_SONG_INDEX = 2;
	public static int QUERYDB_SONG_PROGED = 4;
	public static int QUERYDB_SONG_RANDOM = 5;
	public static int QUERYDB_SONG_RECINDEX = 6;
	public static int QUERYDB_SONG_SCORE = 7;
	public static int QUERYDB_SONG_TIME = 8;
	public static int QUERYDB_SONG_DURATION = 9;
	public static int QUERYDB_SONG_PATH = 10;
	public static int QUERYDB_HIGHEST_SCORE = 11;
	public static int QUERYDB_HIGHEST_USERID = 12;
	public static int QUERYDB_HIGHEST_USERNAME = 13;
	public static int QUERYDB_SONG_ORDER_USERID = 14;
	public static int QUERYDB_SONG_MVFlAG = 15;
	public static int QUERYDB_SONG_CAMERAFlAG = 16;
	public static int QUERYDB_SONG_UPLOAD_PERSENT = 17;
	public static int QUERYDB_SONG_DUETFROM = 18;
	public static int QUERYDB_SONG_ORDER_USERNAME = 19;
	public static int QUERYDB_SINGER_INDEX = 20;
	public static int QUERYDB_SINGER_NAME = 21;
	public static int QUERYDB_SINGER_SONGTOTAL = 22;
	public static int QUERYDB_SINGER_IMGMD5 = 23;
	public static int QUERYDB_SEARCH_TYPE = 30;

	public static int QUERYDB_DEV_LOCALSONGUPDATED = 40;
	public static int QUERYDB_DEV_PATH = 41;
	public static int QUERYDB_DEV_LOCALSONGTOTAL = 42;

	public static int QUERYDB_SONG_REC_ACCOMVOL = 50;
	public static int QUERYDB_SONG_REC_VOCALVOL = 51;
	public static int QUERYDB_SONG_REC_ECHO = 52;
	public static int QUERYDB_SONG_REC_REVERB = 53;
	public static int QUERYDB_SONG_REC_TONE = 54;
	public static int QUERYDB_SONG_STARTDUET = 55;

	/**
	 * Request threads take the user id and token from here.
	 */
	public static UserUtil mUserUtil;
}

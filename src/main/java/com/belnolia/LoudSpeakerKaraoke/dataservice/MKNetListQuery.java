/*
 * Base class for paged network lists. It adds a busy flag, a request URL that UrlControl picks by
 * list type, and the window of cached items given by m_ItemFrom and m_ItemCount. Here getOnePage
 * returns null and myThread only toggles the busy flag, so subclasses must supply both the paging
 * and the request. The constants are the iType codes passed to the constructor.
 */
package com.belnolia.LoudSpeakerKaraoke.dataservice;

import android.content.Context;

import com.belnolia.LoudSpeakerKaraoke.listenter.MyListener;

import java.util.List;

public class MKNetListQuery extends MKListQuery implements MKNetQuery
{
	private String TAG = "MKNetListQuery";
	/**
	 * Holds NET_QUERY_IDLE or NET_QUERY_ING, from MKNetQuery.
	 */
	protected int m_NetQuerying = 0;
	protected String m_Url;
	/**
	 * The number of pages fetched per request.
	 */
	protected int m_CachePage = 3; 
	/**
	 * The absolute index of the first cached item. m_ItemCount is how many items follow it in the
	 * cache.
	 */
	protected int m_ItemFrom = 0;
	protected int m_ItemCount = 0;

	public List<Object> getOnePage(int iPage)
	{
		// Null signals that no page is ready.
		return null;
	}
	public static final int MKNETLIST_QUERY_TYPE_NETSONG_NEW = 21;
	public static final int MKNETLIST_QUERY_TYPE_NETSONG_HOT = 22;
	public static final int MKNETLIST_QUERY_TYPE_NETSONG_COMMENDATORY = 23;
	public static final int MKNETLIST_QUERY_TYPE_NETSONG_RANK_SONGS = 24;
	public static final int MKNETLIST_QUERY_TYPE_SONG_SEARCHSINGERSONGNAME = 10;
	public static final int MKNETLIST_QUERY_TYPE_SHARESONG_ALL = 3;
	public static final int MKNETLIST_QUERY_TYPE_SHARESONG_CLASSICAL = 4;
	public static final int MKNETLIST_QUERY_TYPE_SHARESONG_MYFAVOR = 5;
	public static final int MKNETLIST_QUERY_TYPE_SHARESONG_TOBEDUET = 6;
	public static final int MKNETLIST_QUERY_TYPE_SHARESONG_RANK = 7;
	public static final int MKNETLIST_QUERY_TYPE_SHARESONG_NEW_UPLOAD = 8;
	public static final int MKNETLIST_QUERY_TYPE_SHARESONG_ALLTOBEDUET = 9;
	public static final int MKNETLIST_QUERY_TYPE_BANNER = 41;
	public static final int MKNETLIST_QUERY_TYPE_CURRENT_RANK = 61;
	public static final int MKNETLIST_QUERY_TYPE_RANK_ING = 62;
	public static final int MKNETLIST_QUERY_TYPE_RANK_END = 63;
	public static final int MKNETLIST_QUERY_TYPE_FOLLOWS = 81;
	public static final int MKNETLIST_QUERY_TYPE_FANS = 82;
	public static final int MKNETLIST_QUERY_TYPE_GEILIFANS = 83;
	public static final int MKNETLIST_QUERY_TYPE_NOTIFY = 71;
	public static final int MKNETLIST_QUERY_TYPE_MAIN = 91;
	public static final int MKNETLIST_QUERY_TYPE_PLAYER_AD = 95;
	public static final int MKNETLIST_QUERY_TYPE_MYSPACE = 92;
	public static final int MKNETLIST_QUERY_TYPE_KKCENTER = 93;
	public static final int MKNETLIST_QUERY_TYPE_NOTICE = 94;
	public static final int MKNETLIST_QUERY_TYPE_COININTRODUCE = 101;
	public static final int MKNETLIST_QUERY_TYPE_METALINTRODUCE = 102;
	public static final int MKNETLIST_QUERY_TYPE_OPERATEPHONE = 201;
	public MKNetListQuery(Context c,MyListener listener,int iType,int iSubType,String sFirstWord,int iPageSize, String token)
	{
		super(c,listener,iType,iSubType,sFirstWord,iPageSize, token);
		m_NetQuerying = NET_QUERY_IDLE;
		// The endpoint depends only on the list type.
		m_Url = m_UrlControl.GetNetListUrl(iType);
	}
	public class myThread implements Runnable 
	{
		int From ;
		int Count ;
		public myThread(int _From,int _Count)
		{
			
			From = _From;
			Count = _Count;		
			// Marked busy in the constructor, before the thread runs.
			m_NetQuerying = NET_QUERY_ING;
		}
		@Override
		public void run()
		{			
			
			// Clears the flag at once because no request is made.
			m_NetQuerying = NET_QUERY_IDLE;
		}
	}	
}

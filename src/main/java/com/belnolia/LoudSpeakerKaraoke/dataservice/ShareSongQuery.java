/*
 * Pages through a server-side list of shared song recordings. It keeps one window of items in
 * memory and fetches a new window on a background thread when a requested page falls outside it.
 * The constructor maps the caller's list kind to the parent's query type and subtype. getOnePage
 * answers from the cached window, or starts a myThread and returns null. The thread posts an
 * AES-encrypted parameter block, reads the total, start offset and count from the reply, rebuilds
 * m_ShareSongList, sets m_Inited and notifies the listener with MSG_ID_DATA_READY so the caller
 * can ask for the page again, while m_NetQuerying keeps a second fetch from starting during the
 * first.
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareSongQuery extends MKNetListQuery
{
	private String	TAG				= "ShareSongQuery";
	
	public static final int	SHARESONG_SUBTYPE_NEW		= 1; //最新
	public static final int	SHARESONG_SUBTYPE_HOT		= 2; //最热
	public static final int	SHARESONG_SUBTYPE_RANK		= 3; //排行


	/**
	 * List kinds accepted by the constructor; parseQueryType and parseQuerySubType turn each into
	 * the parent's type and subtype, while the raw value is what the request sends as "type".
	 */
	public static final int	SHARESONG_NEW		  = 1;
	public static final int	SHARESONG_RANK		  = 2;
	public static final int	SHARESONG_CLASSICAL	  = 3;
	public static final int	SHARESONG_USER_SHARESONG	= 4;
	public static final int	SHARESONG_TOBEDUET	  = 5;
	public static final int	SHARESONG_USER_TOBEDUET	= 6;
	public static final int	SHARESONG_USER_COLLECT	= 7;
	public static final int	SHARESONG_PARAUSER_WORK	= 8;
	
	private int			m_ShareSongType	= 0;
	/**
	 * Holds only the current window: element 0 is absolute item m_ItemFrom, so page lookups
	 * subtract m_ItemFrom from the page start.
	 */
	private List<ShareSongItem>	m_ShareSongList	= null;
	/**
	 * Pages fetched per request; with 1, each fetch asks for exactly m_PageSize items.
	 */
	private int			m_CachePage		= 1;
	private long m_ParaUserId;
	private int m_RankType;
	private int m_RankId;
	
	
	
	
	public ShareSongQuery(Context aContext, MyListener aListener, int ShareSongType,
			String FirstWordString, int PageSize, long paraUserId,int RankType,int RankId,String token)
	{
		// The two mapping helpers are static because arguments to super cannot call instance
		// methods.
		super(aContext, aListener, parseQueryType(ShareSongType), parseQuerySubType(ShareSongType), FirstWordString, PageSize,token);
		m_ShareSongType = ShareSongType;
		m_ParaUserId = paraUserId;
		m_RankType = RankType;
		m_RankId = RankId;
		
		m_ShareSongList = new ArrayList<ShareSongItem>();
	}
	
	/**
	 * Empties the window and zeroes the counters; with m_Inited at 0 the next getOnePage call
	 * starts a fetch. A thread already running is not stopped and will refill the window when it
	 * finishes.
	 */
	public void clearCache()
	{
		m_ShareSongList.clear();
		m_itemTotal = 0;
		m_ItemFrom = 0;
		m_ItemCount = 0;
		m_Inited = 0;
	}
	
	@Override
	public List<Object> getOnePage(int PageNum)
	{
		int	i;
		int tmpDataCount;
		
		List<Object> ShareSongList = null;
		// While a fetch is running nothing is read or started, since the window may be
		// mid-rebuild.
		if(m_NetQuerying==0)
		{
			// A cache hit needs a loaded window that starts at or before the page start; pages
			// before m_ItemFrom go to the fetch in the outer else.
			if(m_PageSize*PageNum>=m_ItemFrom&&m_Inited==1)
			{
				tmpDataCount = m_ShareSongList.size();
				if(m_PageSize*PageNum+m_PageSize<=m_ItemFrom+m_ItemCount)
				{
					ShareSongList = new ArrayList<Object>();
					
					for(i=0; i<m_PageSize&&i<tmpDataCount; i++)
					{
						ShareSongItem dataItem = m_ShareSongList.get(m_PageSize*PageNum-m_ItemFrom+i);
						ShareSongList.add(dataItem);
					}
				}
				else
				{
					// Last, short page: it runs past the total but the window already reaches the
					// end, so only m_itemTotal minus the page start items remain.
					if(m_PageSize*PageNum+m_PageSize>m_itemTotal&&(m_ItemFrom+m_ItemCount)>=m_itemTotal)
					{
						ShareSongList = new ArrayList<Object>();
						for(i=0; i<(m_itemTotal-m_PageSize*PageNum)&&i<tmpDataCount; i++)
						{
							ShareSongItem dataItem = m_ShareSongList.get(m_PageSize*PageNum-m_ItemFrom+i);
							ShareSongList.add(dataItem);
						}
					}
					else
					{
						// The fetch starts at the page's first item, so afterwards the window
						// begins exactly at this page.
						Thread webThread = new Thread(new myThread(m_PageSize*PageNum, m_PageSize*m_CachePage));
						webThread.start();
					}
				}
			}
			else
			{
				Thread webThread = new Thread(new myThread(m_PageSize*PageNum, m_PageSize*m_CachePage));
				webThread.start();
			}
		}
		
		return ShareSongList;
	}
	
	public class myThread implements Runnable
	{
		int	From, Count;
		
		public myThread(int from, int count)
		{
			From = from;
			Count = count;
			// Set here on the calling thread, before start, so a getOnePage call arriving before
			// run begins already sees a query in progress.
			m_NetQuerying = 1;
		}
		
		public void run()
		{
			int res;
			int i;
			String[] key2;
			String[] array;
			Json json;

			
				// These parameters are turned into JSON and AES-encrypted with the user token as
				// key; "type" carries the raw list kind, not the mapped query type.
				String[] tmpkey = {"type","paraUserId","firstWord","rankType","rankId","from","count","t","encode"};
				String[] tmpvalue = {
						String.valueOf(m_ShareSongType),
						String.valueOf(m_ParaUserId),
						m_FirstWordString,
						String.valueOf(m_RankType),
						String.valueOf(m_RankId),
						String.valueOf(From),
						String.valueOf(Count),
						String.valueOf(System.currentTimeMillis()),
						"1"
						};
				
				String[] key = { "userid", "uid", "webContent" };
				String[] value = { mUserUtil.m_GetUidStr(), mUserUtil.m_GetToken(), AES.encrypt(MKJson.paramToJson(tmpkey, tmpvalue, true), mUserUtil.m_GetToken()) };	
			
				key2 = new String[]{"status","errorCode","total","from","count"};
				String[] key3 = {
							"shareSongIndex",
							"songIndex",
							"songName",
							"userId",
							"nickName",
							"score",
							"playTimes",
							"flower",
							"mvFlag",
							"competitorFlag",
							"duetFlag",
							"time",
							"titleFlag",
							"vote",
							"alterFlag",
							"picUrl",
							"picMd5",
							"url",
							"competitorName",
							"favors",
							"favored",
							"tobeDuetIndex",
							"chours",
							"tim"
						};
				HttpPostRequest postMobile = new HttpPostRequest();
				res = postMobile.requestHttp(m_Url, key, value);
				
				String webContent = postMobile.getWebContext();
				if (res == 1)
				{
					if (webContent != null && webContent.trim().length() > 0)
					{
						json = new Json();
						// Values come back by position in key2's order, so array[2], array[3] and
						// array[4] are total, from and count.
						array = json.getJSON(webContent, key2, true);
						// A status of "0" is a server-side failure; the errorCode text is passed
						// on if present, otherwise the status itself, and the window and m_Inited
						// are left as they were.
						if (array[0].equals("0"))
						{
							m_NetQuerying = 0;
							if(array[1].trim().length()>0){
								Log.e(TAG, array[1]);
								myControlUART(MyListener.MSG_ID_ERROR_CODE, array[1].trim());
							}
							else{
								Log.e(TAG, "array[0].equals(0) error");
			            		myControlUART(MyListener.MSG_ID_ERROR_CODE, "array[0] = "+array[0]);
			            	}
						}
						else
						{
							// Cleared before the window is rebuilt; if parsing fails below it
							// stays 0, so the next getOnePage refetches instead of reading a
							// half-filled list.
							m_Inited = 0;
							try
							{
								m_itemTotal = Integer.valueOf(array[2]);
								m_ItemFrom = Integer.valueOf(array[3]);
								m_ItemCount = Integer.valueOf(array[4]);
							}
							catch (NumberFormatException e)
							{
								e.printStackTrace();
								
								m_NetQuerying = 0;
								myControlUART(MyListener.MSG_ID_ERROR_STRING, e.toString());
								return;
							}
							
							m_ShareSongList.clear();
							
							if(m_ItemCount>0)
							{
								try
								{
									JSONObject jsonObj = new JSONObject(webContent);
									JSONArray pars = jsonObj.getJSONArray("items");

									// Takes no more than the announced count even if the items
									// array is longer; each item's position is its absolute index
									// i + m_ItemFrom.
									for (i = 0; i < pars.length()&&i<m_ItemCount; i++)
									{
										array = json.getJSON(pars.getJSONObject(i).toString(), key3, true);

										// Arguments are picked by key3 position out of key order,
										// so any change to key3 or to this constructor call must
										// keep these indexes matched.
										m_ShareSongList.add(new ShareSongItem(i+m_ItemFrom,
												Integer.valueOf(array[0]),
												Integer.valueOf(array[1]),
												array[2],
												array[4],
												Integer.valueOf(array[5]),
												Integer.valueOf(array[3]),
												Integer.valueOf(array[11]),
												Integer.valueOf(array[6]),
												Integer.valueOf(array[8]),
												Integer.valueOf(array[9]),
												array[18],
												Integer.valueOf(array[13]),
												Integer.valueOf(array[10]),
												Integer.valueOf(array[12]),
												Integer.valueOf(array[7]),
												Integer.valueOf(array[14]),
												Integer.valueOf(array[19]),
												Integer.valueOf(array[20]),
												array[15], 
												array[16], 
												array[17],
												Integer.valueOf(array[21]),
												Integer.valueOf(array[22]),
												Integer.valueOf(array[23])));

									}

									m_Inited = 1;
									m_NetQuerying = 0;
									myControlUART(MyListener.MSG_ID_DATA_READY, 0);
								}
								catch (JSONException | NumberFormatException e)
								{
									e.printStackTrace();
									
									m_NetQuerying = 0;
									myControlUART(MyListener.MSG_ID_ERROR_STRING, e.toString());
								}
							}
							else
							{
								// A count of zero is still a finished load, so the listener hears
								// DATA_READY and getOnePage can answer from the empty window.
								m_Inited = 1;
								m_NetQuerying = 0;
								myControlUART(MyListener.MSG_ID_DATA_READY, 0);
							}
						}
					}
					else
					{
						m_NetQuerying = 0;
						// An empty body, like a request result other than 1, asks the listener to
						// reload and leaves the cache untouched.
						myControlUART(MyListener.MSG_ID_RELOAD, "res = "+res);
					}
				}
				else
				{
					m_NetQuerying = 0;
					myControlUART(MyListener.MSG_ID_RELOAD, "res = "+res);
				}

		}
	}

	/**
	 * Unknown kinds fall to the default of 3, the same as the new, user-shared and other-user-work
	 * lists.
	 */
	private static int parseQueryType(int para)
	{
		int type = 3;
		switch (para) {
		case SHARESONG_NEW:
		case SHARESONG_USER_SHARESONG:
		case SHARESONG_PARAUSER_WORK:
			type = 3;
			break;
		case SHARESONG_RANK:
			type = 7;
			break;
		case SHARESONG_CLASSICAL:
			type = 4;
			break;
		case SHARESONG_TOBEDUET:
			type = 9;
			break;
		case SHARESONG_USER_TOBEDUET:
			type = 6;
			break;
		case SHARESONG_USER_COLLECT:
			type = 5;
			break;
		default:
			break;
		}
		return type;
	}
	/**
	 * Only the rank list gets subtype 3; every other kind, listed or not, gets 1.
	 */
	private static int parseQuerySubType(int para) {
		int subType = 1;
		switch (para) {
		case SHARESONG_NEW:
		case SHARESONG_CLASSICAL:
		case SHARESONG_USER_SHARESONG:
		case SHARESONG_TOBEDUET:
		case SHARESONG_USER_TOBEDUET:
		case SHARESONG_USER_COLLECT:
			subType = 1;
			break;
		case SHARESONG_RANK:
			subType = 3;
			break;
		default:
			break;
		}
		return subType;

	}

}

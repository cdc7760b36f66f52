/*
 * Pages through a song list held by MKLocalDB and passes chosen entries to the inherited
 * program-list operations. The constructor maps a public song type to a database type and subtype,
 * opens the query and records its row total. getOnePage then loads one window of records and reads
 * each field through the Get* accessors, whose offset counts from the start of that window. The
 * page it builds is kept in m_SongList, so the add, delete and top methods that take a dataIdex
 * index into the last page built and need getOnePage to have run first.
 */
package com.belnolia.LoudSpeakerKaraoke.dataservice;

import android.content.Context;
import android.util.Log;

import com.belnolia.LoudSpeakerKaraoke.domain.SongItem;
import com.belnolia.LoudSpeakerKaraoke.listenter.MyListener;
import com.belnolia.LoudSpeakerKaraoke.module.MKLocalDB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SongQuery extends MKDbListQuery
{
    private String TAG = "SongQuery";
	public final static int SONG_TYPE_PROG = 1;
	public final static int SONG_TYPE_ORDER_HISTORY = 2;
	public final static int SONG_TYPE_CHILDREN = 3;
	public final static int SONG_TYPE_OPERA = 4;
	public final static int SONG_TYPE_REVOLUTION = 5;
	public final static int SONG_TYPE_FOLK = 6;
	public final static int SONG_TYPE_LOACL = 7;
    public final static int SONG_TYPE_SINGERSONG = 8;
	
	public final static int SONG_SUBTYPE_POP_SONG = 1;
	public final static int SONG_SUBTYPE_FOLK_SONG = 2;
	public final static int SONG_SUBTYPE_RED_SONG = 3;
	public final static int SONG_SUBTYPE_CHILD_SONG = 4;
	public final static int SONG_SUBTYPE_OPERA_SONG = 5;
	
	/**
	 * Public song type as passed in; kept to choose program-list behavior, since m_Type holds only
	 * the mapped database type, which SONG_TYPE_PROG shares with unlisted types.
	 */
	private int m_SongType;
    /**
     * Last page built by getOnePage; stays null until then, so the dataIdex methods need a page to
     * have been built first.
     */
    private List<Object> m_SongList = null;
    /**
     * Extra argument forwarded unchanged to every MKLocalDB.initDbQuery call in this class.
     */
    private int m_para;

	public SongQuery(Context context, MyListener listener, int songType, 
			String firstWordString, int pageSize, int in_para, String reorderKey)
	{
		// The mapping helpers are static because they run inside the super call, before this
		// object's fields are set; for SONG_TYPE_FOLK (6) they give database type 9 and subtype 2.
		super(context, listener, parseQueryType(songType), 
				parseQuerySubType(songType), firstWordString, pageSize, reorderKey);
		m_SongType = songType;
		m_para = in_para;
		// Opens the query with the mapped type, subtype, first-word filter and m_para, and keeps
		// the returned row count as the total that bounds paging.
		m_itemTotal = MKLocalDB.initDbQuery(this.m_Type, this.m_SubType, this.m_FirstWordString,m_para);
		m_Inited = 1;
		Log.i(TAG, "m_itemTotal = "+this.m_itemTotal);
	}
	
	/**
	 * Reads from the record window last loaded by MKLocalDB.initDbQueryRecord, so offsetInCuList
	 * counts from the start of that window, not of the whole result; the other offset-based
	 * getters below work the same way, each with its own column.
	 */
	public String GetSongName(int offsetInCuList)
	{
		return MKLocalDB.getDbQueryString(this.m_Type, QUERYDB_SONG_NAME, offsetInCuList);
	}
	
	public int GetSongIndex(int offsetInCuList)
	{
		return MKLocalDB.getDbQueryInt(this.m_Type, QUERYDB_SONG_INDEX, offsetInCuList);
	}
	
	public String GetSingerName(int offsetInCuList)
	{
		return MKLocalDB.getDbQueryString(this.m_Type, QUERYDB_SINGER_NAME, offsetInCuList);
	}
	
	public String GetUserName(int offsetInCuList)
	{
		return MKLocalDB.getDbQueryString(this.m_Type, QUERYDB_SONG_ORDER_USERNAME, offsetInCuList);
	}
	
	public String GetUserId(int offsetInCuList)
	{
		return MKLocalDB.getDbQueryString(this.m_Type, QUERYDB_SONG_ORDER_USERID, offsetInCuList);
	}
	
	public int GetProged(int offsetInCuList)
	{
		return MKLocalDB.getDbQueryInt(this.m_Type, QUERYDB_SONG_PROGED, offsetInCuList);
	}
	
	/**
	 * Unlike the getters above, looks the flag up by song index through SongInfoQuery and does not
	 * depend on the loaded window.
	 */
	public int GetProgedBySongIndex(int songIndex)
	{
		return SongInfoQuery.GetSongProged(songIndex);
	}
	
	public int GetRandom(int offsetInCuList)
	{
		return MKLocalDB.getDbQueryInt(this.m_Type, QUERYDB_SONG_RANDOM, offsetInCuList);
	}
	
	
    /**
     * Loads records from offset m_PageSize * pageIndex and builds SongItem objects from them. With
     * m_PageSize 20, pageIndex 2 and m_itemTotal 45 the window starts at 40 and the loop stops
     * after five items, because it stops at the smallest of the page size, the count returned for
     * the window and the rows left before the total.
     */
    public List<Object> getOnePage(int pageIndex) 
    {
    	List<Object> songList = new ArrayList<Object>();
    	
    	int count;
    	int offsetInDb = m_PageSize * pageIndex;
    	count = MKLocalDB.initDbQueryRecord(this.m_Type, offsetInDb, m_PageSize);
    	for (int i = 0; (i < m_PageSize) && (i < count) && ((m_PageSize * pageIndex + i) < (m_itemTotal)); i++)
    	{
			int hirate = 0;
			int songid = GetSongIndex(i);
			// Program entries get the proged flag fixed to 1 plus their random value and user
			// name; other lists take the flag from the database and use 0 and an empty user name.
			// The last argument is always 0 here.
			if(m_SongType != SONG_TYPE_PROG)
				songList.add(new SongItem(i, songid, GetSongName(i),
						 GetSingerName(i), GetProged(i), 0, "",hirate));
            else
            	songList.add(new SongItem(i, songid, GetSongName(i), 
        			GetSingerName(i), 1, GetRandom(i), GetUserName(i), hirate));
    	}
        // Kept so the dataIdex methods below can find the song behind a position on this page.
        this.m_SongList = songList;
		return songList;
	}
    /**
     * dataIdex is a position in the last page from getOnePage; passes that item's song index, 0,
     * name and singer to the four-argument overload.
     */
    public int m_AddProgSong(int dataIdex)
    {
    	return  m_AddProgSong(((SongItem) this.m_SongList.get(dataIdex)).getM_SongIndex(),
    			0, 
    			((SongItem) this.m_SongList.get(dataIdex)).getM_SongName(),
    			((SongItem) this.m_SongList.get(dataIdex)).getM_SingerName());
    }
    /**
     * Same as m_AddProgSong but hands the item to the four-argument m_AddProgSongTop overload.
     */
    public int m_AddProgSongTop(int dataIdex)
    {
    	return  m_AddProgSongTop(((SongItem) this.m_SongList.get(dataIdex)).getM_SongIndex(),
    			0, 
    			((SongItem) this.m_SongList.get(dataIdex)).getM_SongName(),
    			((SongItem) this.m_SongList.get(dataIdex)).getM_SingerName());
    }
    
    /**
     * Acts only on the program list, deleting the item by song index and random value; any other
     * list returns 0 without a call.
     */
    public int m_DeleteProgSong(int dataIdex)
    {
    	if(m_SongType == SONG_TYPE_PROG)
    		return m_DeleteProgSong(
    			((SongItem) this.m_SongList.get(dataIdex)).getM_SongIndex(),
    			((SongItem) this.m_SongList.get(dataIdex)).getM_Radom());
    	else
    		return 0;
    }

    /**
     * Recounts the rows, loads them all as one window from offset 0 and uses the map only as a set
     * of song indices already seen; each copy met after the first is deleted by its song index and
     * random value. m_itemTotal and m_SongList are left as they were, while the loaded window now
     * covers the whole list.
     */
    public void m_DeleteDuplicatesong()
    {
    	int total = MKLocalDB.initDbQuery(this.m_Type, this.m_SubType, this.m_FirstWordString,m_para);
    	Log.i(TAG, "m_DeleteDuplicatesong: total="+total);
		int count;
    	int offsetInDb = 0;
    	count = MKLocalDB.initDbQueryRecord(this.m_Type, offsetInDb, total);
    	Map<Integer, String> map = new HashMap<Integer, String>();
		// Walk from the end so the last ordered copy of each song is kept
		for (int i = count-1; i >= 0; i--)
		{
			int songid = GetSongIndex(i);
			Log.i(TAG, "m_DeleteDuplicatesong: songIndex="+songid);
			if(map.get(songid) == null){
				map.put(songid, "");
				continue;
			}
			else{
				int random = GetRandom(i);
				Log.i(TAG, "m_DeleteDuplicatesong: delete songIndex="+songid+", random="+random);
				m_DeleteProgSong(songid,random);
			}
		}
    }

    /**
     * Program list only: passes the item's song index and random value to the inherited method;
     * other lists get 0.
     */
    public int m_TopProgSong(int dataIdex)
    {
    	if(m_SongType == SONG_TYPE_PROG)
    		return super.m_TopProgSong(((SongItem) this.m_SongList.get(dataIdex)).getM_SongIndex(),
    			((SongItem) this.m_SongList.get(dataIdex)).getM_Radom());
    	else
    		return 0;
    }
    
    /**
     * Recounts rows after the list has changed; it does not reload the record window or
     * m_SongList.
     */
    public void m_Refresh()
    {
    	m_itemTotal = MKLocalDB.initDbQuery(this.m_Type, this.m_SubType, this.m_FirstWordString,m_para);
    }
    
	/**
	 * Unlisted song types fall to the default and get 30, the same database type as
	 * SONG_TYPE_PROG.
	 */
	private static int parseQueryType(int commonSongType)
	{
		int dbQuerySongType = 30;
		switch (commonSongType)
		{
		case SongQuery.SONG_TYPE_PROG:
			dbQuerySongType = 30;
			break;
		case SongQuery.SONG_TYPE_ORDER_HISTORY:
			dbQuerySongType = 32;
			break;
		// These four categories share one database type and are told apart only by the subtype
		// from parseQuerySubType.
		case SongQuery.SONG_TYPE_CHILDREN:
		case SongQuery.SONG_TYPE_OPERA:
		case SongQuery.SONG_TYPE_REVOLUTION:
		case SongQuery.SONG_TYPE_FOLK:
			dbQuerySongType = 9;
			break;
		case SongQuery.SONG_TYPE_LOACL:
			dbQuerySongType = 33;
			break;
        case SongQuery.SONG_TYPE_SINGERSONG:
            dbQuerySongType = 2;
            break;
		default:
			break;
		}
		return dbQuerySongType;
	}
	
	/**
	 * Only the four categories mapped to database type 9 get a nonzero subtype; every other type,
	 * listed or not, gets 0.
	 */
	private static int parseQuerySubType(int commonSongType)
	{
		int dbQuerySongSubType = 0;
		switch (commonSongType)
		{
		case SongQuery.SONG_TYPE_PROG:
			dbQuerySongSubType = 0;
			break;
		case SongQuery.SONG_TYPE_OPERA:
			dbQuerySongSubType = SONG_SUBTYPE_OPERA_SONG;
			break;

		case SongQuery.SONG_TYPE_ORDER_HISTORY:
			dbQuerySongSubType = 0;
			break;

		case SongQuery.SONG_TYPE_LOACL:
			dbQuerySongSubType = 0;
			break;

		case SongQuery.SONG_TYPE_REVOLUTION:
			dbQuerySongSubType = SONG_SUBTYPE_RED_SONG;
			break;
			
		case SongQuery.SONG_TYPE_CHILDREN:
			dbQuerySongSubType = SONG_SUBTYPE_CHILD_SONG;
			break;
			
		case SongQuery.SONG_TYPE_FOLK:
			dbQuerySongSubType = SONG_SUBTYPE_FOLK_SONG;
			break;

        case SongQuery.SONG_TYPE_SINGERSONG:
            dbQuerySongSubType = 0;
            break;
		default:
			break;
		}
		return dbQuerySongSubType;
	}
}

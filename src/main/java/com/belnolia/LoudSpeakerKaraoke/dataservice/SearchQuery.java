/*
 * Runs a local-database search for the given word and pages through mixed results of songs and
 * singers. The constructor opens the query with that word and stores the total count. getOnePage
 * loads a page, reads each row's type and wraps the row as a song or singer SearchItem. It keeps
 * the page, so m_AddProgSong and m_AddProgSongTop can queue a song chosen by its position in that
 * page.
 */
package com.belnolia.LoudSpeakerKaraoke.dataservice;

import android.content.Context;
import android.util.Log;

import com.belnolia.LoudSpeakerKaraoke.domain.SearchItem;
import com.belnolia.LoudSpeakerKaraoke.domain.SingerItem;
import com.belnolia.LoudSpeakerKaraoke.domain.SongItem;
import com.belnolia.LoudSpeakerKaraoke.listenter.MyListener;
import com.belnolia.LoudSpeakerKaraoke.module.MKLocalDB;

import java.util.ArrayList;
import java.util.List;

public class SearchQuery extends MKDbListQuery {
	String TAG = "SearchQuery";
	List<Object> m_SearchList = null;
	
	public SearchQuery(Context context,
			MyListener syncListener, 
			String firstword, 
			int pageNum, 
			String token) {
		super(context, 
				syncListener, 
				34, 
				0,
				firstword,
				pageNum, 
				token);

		// The count returned here bounds the loop in getOnePage.
		m_itemTotal = MKLocalDB.initDbQuery(m_Type,
				0, 
				m_FirstWordString, 
				0);
		m_Inited = 1;
		Log.i(TAG, "m_itemTotal = " + m_itemTotal);
	}

	/**
	 * Row type 1 marks a song; getOnePage treats any other value as a singer.
	 */
	public int GetSearchItemType(int Index) {
		return MKLocalDB.getDbQueryInt(m_Type,MKQuery.QUERYDB_SEARCH_TYPE, Index);
	}

	// get singer information
	public String GetSingerName(int Index) {
		return MKLocalDB.getDbQueryString(m_Type,MKQuery.QUERYDB_SINGER_NAME, Index);
	}

	public int GetSingerIndex(int Index) {
		return MKLocalDB.getDbQueryInt(m_Type,MKQuery.QUERYDB_SINGER_INDEX, Index);
	}

	public int GetSingerSongTotal(int Index) {
		return MKLocalDB.getDbQueryInt(m_Type,MKQuery.QUERYDB_SINGER_SONGTOTAL, Index);
	}

	public String GetSingerImgMd5(int Index) {
		return MKLocalDB.getDbQueryString(m_Type, MKQuery.QUERYDB_SINGER_IMGMD5, Index);
	}

	/**
	 * Unlike the other accessors, the argument goes to m_UrlControl as given, and getOnePage
	 * passes the singer index here rather than the row.
	 */
	public String GetSingerImgUrl(int Index) {
		return m_UrlControl.GetSingerImgUrl(Index);
	}

	// get song information
	public String GetSongName(int Index) {
		return MKLocalDB.getDbQueryString(m_Type, MKQuery.QUERYDB_SONG_NAME,Index);
	}

	public int GetSongIndex(int Index) {
		return MKLocalDB.getDbQueryInt(m_Type, MKQuery.QUERYDB_SONG_INDEX,Index);
	}

	public int GetProged(int Index) {
		return MKLocalDB.getDbQueryInt(m_Type, MKQuery.QUERYDB_SONG_PROGED,Index);
	}

	@Override
	public List<Object> getOnePage(int pageIndex) {
		List<Object> searchPage = new ArrayList<Object>();

		int dbcount = MKLocalDB.initDbQueryRecord(m_Type, m_PageSize * pageIndex,m_PageSize);
		Log.i(TAG, "m_PageSize = "+m_PageSize + ", count = "+dbcount);
		// Items are numbered by their row within the page, starting again at 0 on every page.
		for (int i = 0; i < m_PageSize && i < dbcount && i < m_itemTotal; i++) {
			if (GetSearchItemType(i) == 1) {
				SongItem songitem = new SongItem(
						i, 
						GetSongIndex(i), 
						GetSongName(i),
						GetSingerName(i), 
						GetProged(i), 
						0, 
						"", 
						0);
				// Songs are wrapped as type 1 and singers as type 2, the type m_AddProgSong
				// checks.
				SearchItem item = new SearchItem(i, 1, songitem);
				searchPage.add(item); 
			} else {
				SingerItem singeritem = new SingerItem(
						i,
						GetSingerIndex(i), 
						GetSingerName(i),
						GetSingerImgUrl(GetSingerIndex(i)),
						GetSingerImgMd5(i), 
						GetSingerSongTotal(i));
				SearchItem item = new SearchItem(i, 2, singeritem);
				searchPage.add(item); 
			}
		}
		m_SearchList = searchPage;

		return searchPage; 
	}

	/**
	 * i indexes the page last loaded; singer entries are skipped and return 0, while a song is
	 * passed to the four-argument m_AddProgSong with 0 as the second argument.
	 */
	public int m_AddProgSong(int i) {	
		int code = 0;

		SearchItem item = (SearchItem) m_SearchList.get(i);
		if (item.getM_Type() == 1) {
			SongItem songitem = item.getM_SongItem();
			code = m_AddProgSong(songitem.getM_SongIndex(), 
					0,
					songitem.getM_SongName(),
					songitem.getM_SingerName());
		}
		return code;
	}

	/**
	 * Same lookup as m_AddProgSong, but hands the song to the four-argument m_AddProgSongTop.
	 */
	public int m_AddProgSongTop(int i) {	
		int code = 0;

		SearchItem item = (SearchItem) m_SearchList.get(i);
		if (item.getM_Type() == 1) {
			SongItem songitem = item.getM_SongItem();
			code = m_AddProgSongTop(songitem.getM_SongIndex(), 
					0,
					songitem.getM_SongName(),
					songitem.getM_SingerName());
		}
		return code;
	}
}

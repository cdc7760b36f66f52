/*
 * Pages through the recorded songs held in the local database, of the kind chosen at construction.
 * The constructor opens the query and stores the total row count. getOnePage then loads one page
 * of rows into MKLocalDB, and the Get* accessors read columns of that loaded page by row position.
 * Each page is also kept in m_RecoedSongList, so the path and delete methods take an index into
 * the most recently loaded page.
 */
package com.belnolia.LoudSpeakerKaraoke.dataservice;

import android.content.Context;

import com.belnolia.LoudSpeakerKaraoke.domain.RecordSongItem;
import com.belnolia.LoudSpeakerKaraoke.listenter.MyListener;
import com.belnolia.LoudSpeakerKaraoke.module.MKLocalDB;
import com.belnolia.LoudSpeakerKaraoke.module.SongService;

import java.util.ArrayList;
import java.util.List;

public class RecordSongQuery extends MKDbListQuery {
	public static final int RECORDSONG_TYPE_SONG = 1;
	public static final int RECORDSONG_TYPE_VIDEO = 2;

	private List<Object> m_RecoedSongList = null;

	private int m_RecoedSongType;

	public static final int RECORDSONG_CMD_ADD = 1;
	public static final int RECORDSONG_CMD_DELETE = 2;
	public static final int RECORDSONG_CMD_UPLOAD = 3;

	private String TAG = "RecordSongQuery";

	public RecordSongQuery(Context context, 
			MyListener syncListener,
			int recordsongType, 
			int pageNum, 
			String token) {
		super(context, 
				syncListener,
				11, 
				recordsongType, 
				"",	//there no use of firstword
				pageNum,
				token);

		m_RecoedSongType = recordsongType;

		// The returned total bounds every later page in getOnePage.
		m_itemTotal = MKLocalDB.initDbQuery(m_Type, m_RecoedSongType,
				m_FirstWordString, 0);
		m_Inited = 1;
	}

	/**
	 * Row i is relative to the page last loaded by initDbQueryRecord in getOnePage, not a position
	 * in the whole list.
	 */
	public String GetSongName(int i) {
		return MKLocalDB.getDbQueryString(m_Type, MKQuery.QUERYDB_SONG_NAME, i);
	}

	public int GetSongIndex(int i) {
		return MKLocalDB.getDbQueryInt(m_Type, MKQuery.QUERYDB_SONG_INDEX, i);
	}

	public String GetSingerName(int i) {
		return MKLocalDB.getDbQueryString(m_Type, MKQuery.QUERYDB_SINGER_NAME, i);
	}

	public int GetScore(int i) {
		return MKLocalDB.getDbQueryInt(m_Type, MKQuery.QUERYDB_SONG_SCORE, i);
	}

	public int GetMvFlag(int i) {
		return MKLocalDB.getDbQueryInt(m_Type, MKQuery.QUERYDB_SONG_MVFlAG, i);
	}

	public int GetCameraFlag(int i) {
		return MKLocalDB.getDbQueryInt(m_Type, MKQuery.QUERYDB_SONG_CAMERAFlAG, i);
	}

	public int GetDuetFrom(int i) {
		return MKLocalDB.getDbQueryInt(m_Type, MKQuery.QUERYDB_SONG_DUETFROM, i);
	}

	public int GetStartDuet(int i) {
		return MKLocalDB.getDbQueryInt(m_Type, MKQuery.QUERYDB_SONG_STARTDUET, i);
	}

	public int GetTime(int i) {
		return MKLocalDB.getDbQueryInt(m_Type, MKQuery.QUERYDB_SONG_TIME, i);
	}

	public int GetRecIndex(int i) {
		return MKLocalDB.getDbQueryInt(m_Type, MKQuery.QUERYDB_SONG_RECINDEX, i);
	}

	public int GetDuration(int i) {
		return MKLocalDB.getDbQueryInt(m_Type, MKQuery.QUERYDB_SONG_DURATION, i);
	}

	public int GetAccomVol(int i) {
		return MKLocalDB.getDbQueryInt(m_Type, MKQuery.QUERYDB_SONG_REC_ACCOMVOL, i);
	}

	public int GetVocalVol(int i) {
		return MKLocalDB.getDbQueryInt(m_Type, MKQuery.QUERYDB_SONG_REC_VOCALVOL, i);
	}

	public int GetEcho(int i) {
		return MKLocalDB.getDbQueryInt(m_Type, MKQuery.QUERYDB_SONG_REC_ECHO, i);
	}

	public int GetReverb(int i) {
		return MKLocalDB.getDbQueryInt(m_Type, MKQuery.QUERYDB_SONG_REC_REVERB, i);
	}

	public int GetTone(int i) {
		return MKLocalDB.getDbQueryInt(m_Type, MKQuery.QUERYDB_SONG_REC_TONE, i);
	}

	public int GetUploadPersent(int i) {
		return MKLocalDB.getDbQueryInt(m_Type, MKQuery.QUERYDB_SONG_UPLOAD_PERSENT, i);
	}

	public String GetOrderUserId(int i) {
		return MKLocalDB.getDbQueryString(m_Type, MKQuery.QUERYDB_SONG_ORDER_USERID, i);
	}

	/**
	 * Looks the item up in the last loaded page and passes its data index to SongService; calling
	 * this before any getOnePage finds a null list.
	 */
	public String GetRecordFilePath(int i) {
		return SongService.getSongFilePath(3, ((RecordSongItem)m_RecoedSongList.get(i)).getM_DataIndex(),0);
	}

	public String GetRecordMp3Path(int i) {
		return SongService.getSongFilePath(4, ((RecordSongItem)m_RecoedSongList.get(i)).getM_DataIndex(),0);
	}		

	/**
	 * Recordings with a positive duet-from pass 1 instead of 0 as the last argument, so they
	 * resolve to a different path for the same song index.
	 */
	public String GetRecordMusPath(int i) {
		RecordSongItem m_RecoedSongItem = (RecordSongItem) m_RecoedSongList.get(i);
		if (m_RecoedSongItem.getM_DuetFrom() <=0)
			return SongService.getSongFilePath(1, m_RecoedSongItem.getM_SongIndex(),0);
		else
			return SongService.getSongFilePath(1, m_RecoedSongItem.getM_SongIndex(),1);
	}

	@Override
	public List<Object> getOnePage(int pageIndex) {
		List<Object> recordSongPage = new ArrayList<Object>();

		// Loads rows starting at offset pageSize*pageIndex; dbcount is how many were loaded.
		int dbcount = MKLocalDB.initDbQueryRecord(m_Type, m_PageSize * pageIndex,m_PageSize);				
		// Three bounds stop the loop: page size, rows loaded and total rows; e.g. page size 20,
		// page 2 and 45 rows gives offset 40 and at most 5 items.
		for (int i = 0; i < m_PageSize && i < dbcount && 
				m_PageSize * pageIndex + i < m_itemTotal; i++) {
			// Items carry their position in the whole list, e.g. row 3 of page 2 with page size 20
			// is item 43, while the accessors still read row 3.
			RecordSongItem item = new RecordSongItem(m_PageSize * pageIndex + i,
					GetSongIndex(i),
					GetRecIndex(i),
					GetScore(i),
					GetMvFlag(i), 
					GetCameraFlag(i), 
					GetDuetFrom(i),
					GetTime(i),
					GetDuration(i),
					GetUploadPersent(i), 
					GetSongName(i),
					GetSingerName(i),
					GetOrderUserId(i));
			recordSongPage.add(item);
		}

		// Replaces the remembered page, so indexes given to the path and delete methods refer to
		// this page.
		m_RecoedSongList = recordSongPage;

		return recordSongPage;
	}

	/**
	 * itemIdx indexes the last loaded page; SongService deletes by that item's data index, and its
	 * result code is returned.
	 */
	public int m_DeleteRecordSong(int itemIdx) {
		int code = 0;

		RecordSongItem recordItemSong = (RecordSongItem) m_RecoedSongList.get(itemIdx);
		code = SongService.m_DeleteRecordSong(recordItemSong.getM_DataIndex());

		return code;
	}

	public int m_UploadShareSong(int itemIdx) {
		int code = 0;

		return code;
	}

	public int m_UploadToBeDuet(int itemIdx) {
		int code = 0;

		return code;
	}    
}

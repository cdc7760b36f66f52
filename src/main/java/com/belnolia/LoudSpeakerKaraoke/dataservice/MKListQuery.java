/*
 * Keeps the paging state of one list query (item total, page size and a loaded flag) and derives
 * page counts from it. Until m_Inited is set, every count reads as zero. The programmed-song
 * methods pass their arguments straight to the matching static SongService calls and return its
 * result.
 */
package com.belnolia.LoudSpeakerKaraoke.dataservice;

import android.content.Context;
import android.util.Log;

import com.belnolia.LoudSpeakerKaraoke.listenter.MyListener;
import com.belnolia.LoudSpeakerKaraoke.module.SongService;

public class MKListQuery extends MKQuery 
{
	private String TAG = "MKDbQuery";
	protected int m_Type;
	protected int m_SubType;
	protected int m_PageSize;
	protected String m_FirstWordString;
	protected int m_itemTotal;
	protected int m_Inited;
	
	public MKListQuery(Context c, MyListener listener, int iType, int iSubType, String sFirstWord, int iPageSize, String token )
	{
		super(c, listener, token);
		m_Type = iType;
		m_SubType = iSubType;
		m_PageSize = iPageSize;
		m_FirstWordString = sFirstWord;
		m_itemTotal = 0;
		m_Inited = 0 ;	
	}
	
	public int GetItemCount()
	{
		return m_Inited == 0 ? 0:m_itemTotal;
	}
	public int GetPageSize()
	{
		return m_PageSize;
	}
	public int GetPageCount()
	{
		if(m_Inited == 0)return 0;
		if(m_PageSize <= 0)
			Log.e(TAG,"page count can not be 0!");
		// Rounds up, so a partial last page counts: 25 items at 10 per page give (25 + 9) / 10 =
		// 3.
		return (m_itemTotal + m_PageSize -1 ) / m_PageSize;
	}
	public int GetCurPageItemCount(int iPage)
	{
		if(m_Inited == 0)return 0;
		// With fewer items than one page, the whole total is returned whatever iPage is.
		if(m_itemTotal < m_PageSize)return m_itemTotal;
		// iPage is zero-based. With 25 items at 10 per page, page 2 gives 25 - 20 = 5 and page 1
		// gives 10.
		if(m_itemTotal < (iPage + 1) * m_PageSize)
			return m_itemTotal - m_PageSize * iPage ;
		else
			return m_PageSize ;
	}
	public int m_AddProgSong(int iRecordId,int iRandom,String pFilePath,String pendingSongName)
	{
		return SongService.m_AddProgSong(iRecordId , iRandom, pFilePath,pendingSongName);
	}
	public int m_AddProgSongTop(int iRecordId,int iRandom,String pFilePath,String pendingSongName)
	{
		return SongService.m_AddProgSongTop(iRecordId , iRandom, pFilePath,pendingSongName);
	}
	public int m_DeleteProgSong(int iRecordId,int iRandom)
	{
		return SongService.m_DeleteProgSong(iRecordId , iRandom);
	}
	public int m_TopProgSong(int iRecordId,int iRandom)
	{
		return SongService.m_TopProgSong(iRecordId , iRandom);
	}
	
}

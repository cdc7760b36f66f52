/*
 * Lists singers of one kind from the local song database a page at a time, with no network or
 * background thread. The constructor runs the filtered query once to get the total; getOnePage
 * loads one page-sized record window and reads each row through the Get methods, whose DataIndex
 * counts from the start of that window.
 */
package com.belnolia.LoudSpeakerKaraoke.dataservice;

import android.content.Context;
import android.util.Log;

import com.belnolia.LoudSpeakerKaraoke.domain.SingerItem;
import com.belnolia.LoudSpeakerKaraoke.listenter.MyListener;
import com.belnolia.LoudSpeakerKaraoke.module.MKLocalDB;

import java.util.ArrayList;
import java.util.List;

public class SingerQuery extends MKDbListQuery
{
	private String TAG = "SingerQuery";
	
	public static final int	SINGER_TYPE_MALE	= 7;
	public static final int	SINGER_TYPE_FEMALE	= 8;
	public static final int	SINGER_TYPE_BAND	= 9;
	public static final int	SINGER_TYPE_ALL  	= 10;
	
	private int	m_SingerType;
	
	public SingerQuery(Context aContext, MyListener aListener, int SingerType, String FirstWordString, int PageSize,String token)
	{
		super(aContext, aListener, 1, SingerType, FirstWordString, PageSize,token);
		
		m_SingerType = SingerType;
		// Total rows for this singer kind and first-word filter; m_Inited is set right away since
		// nothing is pending.
		m_itemTotal = MKLocalDB.initDbQuery(m_Type, m_SingerType, m_FirstWordString, 0);
		m_Inited = 1;
		Log.i(TAG, "m_itemTotal = "+m_itemTotal);
	}
	
	public String GetSingerName(int DataIndex)
	{
		return MKLocalDB.getDbQueryString(m_Type, QUERYDB_SINGER_NAME, DataIndex);
	}
	
	public int GetSingerIndex(int DataIndex)
	{
		return MKLocalDB.getDbQueryInt(m_Type, QUERYDB_SINGER_INDEX, DataIndex);
	}
	
	public int GetSingerSongTotal(int DataIndex)
	{
		return MKLocalDB.getDbQueryInt(m_Type, QUERYDB_SINGER_SONGTOTAL, DataIndex);
	}
	
	public String GetSingerImgMd5(int DataIndex)
	{
		return MKLocalDB.getDbQueryString(m_Type, QUERYDB_SINGER_IMGMD5, DataIndex);
	}
	
	public String GetSingerImgUrl(int SingerIndex)
	{
		return m_UrlControl.GetSingerImgUrl(SingerIndex);
	}
	
	public List<Object> getOnePage(int PageNum)
	{
		List<Object> SingerList = new ArrayList<Object>();
		
		int i;
		SingerItem dataItem;
		int singerIndex;
		
		int count;
		// Loads up to m_PageSize rows from m_PageSize*PageNum, e.g. page 2 of size 20 starts at
		// row 40; the returned count caps the loop so a short last page stops early.
		count = MKLocalDB.initDbQueryRecord(m_Type, m_PageSize*PageNum, m_PageSize);
		Log.i(TAG, "m_PageSize = "+m_PageSize+", count = "+count);
		for(i=0; i<m_PageSize&&i<count&&i<m_itemTotal; i++)
		{
			singerIndex = GetSingerIndex(i);
			// The item gets its position within the page, and the image URL is built from the
			// singer index rather than the row.
			dataItem = new SingerItem(i, singerIndex, GetSingerName(i), GetSingerImgUrl(singerIndex), GetSingerImgMd5(i), GetSingerSongTotal(i));
			SingerList.add(dataItem);
		}
		
		return SingerList;
	}

}

/*
 * Holds the local-database list query type codes and a default getOnePage for database-backed
 * lists. That method turns a page number into a bounded run of positions and returns one
 * placeholder Object per position.
 */
package com.belnolia.LoudSpeakerKaraoke.dataservice;

import android.content.Context;

import com.belnolia.LoudSpeakerKaraoke.listenter.MyListener;

import java.util.ArrayList;
import java.util.List;

public class MKDbListQuery extends MKListQuery {
	private String TAG = "MKDbListQuery";

	public static final int MKDBLIST_QUERY_TYPE_SINGERLIST = 1;
	public static final int MKDBLIST_QUERY_TYPE_SINGERSONGLIST = 2;
	public static final int MKDBLIST_QUERY_TYPE_PINYIN = 6;
	public static final int MKDBLIST_QUERY_TYPE_CLASSIC = 9;
	public static final int MKDBLIST_QUERY_TYPE_RECLIST = 11;
	public static final int MKDBLIST_QUERY_TYPE_UPLOADINGLIST = 19;
	public static final int MKDBLIST_QUERY_TYPE_PROGSONG = 30;
	public static final int MKDBLIST_QUERY_TYPE_HISTORYSONG = 32;
	public static final int MKDBLIST_QUERY_TYPE_LOCALSONG = 33;
	public static final int MKDBLIST_QUERY_TYPE_SEARCH = 34;
	
	public static final int MKDBLIST_QUERY_TYPE_DEVLIST = 40;
	
	public MKDbListQuery(Context context, MyListener listener, int type, int subType, String firstword, int pageSize, String token) {
		super(context, listener, type, subType, firstword, pageSize, token);
		
	}


	public List<Object> getOnePage(int page) {
		List<Object> mList = new ArrayList<Object>();
		// Stops at the page size or at m_itemTotal, whichever comes first. With page size 10,
		// total 25 and page 2, positions 20 to 24 give 5 objects. A page starting at or past the
		// total returns an empty list.
		for (int i = 0; i < m_PageSize && m_PageSize * page + i < m_itemTotal; i++) {
			// should be detailed in subclass
			int ItemIndex = m_PageSize * page + i;
			mList.add(new Object());
		}
		
		return mList;
	}
}

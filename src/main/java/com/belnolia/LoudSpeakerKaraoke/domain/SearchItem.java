/*
 * Wraps one search result, either a song or a singer, tagged by m_Type and paired with a data
 * index. Each constructor that takes arguments sets both item references, leaving the unused one
 * null.
 */
package com.belnolia.LoudSpeakerKaraoke.domain;

public class SearchItem {
	private int m_Type;
	private SongItem m_SongItem;
	private SingerItem m_SingerItem;	
	private int m_DataIndex;
	
	/**
	 * The constructors store the type tag unchecked and do not tie it to which reference is set.
	 * The empty constructor leaves m_Type at 0, which matches neither constant, and both
	 * references null.
	 */
	public static final int SEARCH_ITEM_SONG = 1;
	public static final int SEARCH_ITEM_SINGER = 2;
	
	public SearchItem()
	{
		
	}
	
	public SearchItem(int dataIndex,int type,SongItem songItem, SingerItem singerItem)
	{
		m_DataIndex = dataIndex;
		m_Type = type;
		m_SongItem = songItem;
		m_SingerItem = singerItem;
	}
	
	public SearchItem(int dataIndex,int type,SongItem songItem)
	{
		m_DataIndex = dataIndex;
		m_Type = type;
		m_SongItem = songItem;
		m_SingerItem = null;
	}	
	
	public SearchItem(int dataIndex,int type,SingerItem singerItem)
	{
		m_DataIndex = dataIndex;
		m_Type = type;
		m_SongItem = null;
		m_SingerItem = singerItem;
	}

	public int getM_Type() {
		return m_Type;
	}

	public void setM_Type(int m_Type) {
		this.m_Type = m_Type;
	}

	public SongItem getM_SongItem() {
		return m_SongItem;
	}

	public void setM_SongItem(SongItem m_SongItem) {
		this.m_SongItem = m_SongItem;
	}

	public SingerItem getM_SingerItem() {
		return m_SingerItem;
	}

	public void setM_SingerItem(SingerItem m_SingerItem) {
		this.m_SingerItem = m_SingerItem;
	}
	
	public int getM_DataIndex() {
		return m_DataIndex;
	}

	public void setM_DataIndex(int m_DataIndex) {
		this.m_DataIndex = m_DataIndex;
	}
	
}

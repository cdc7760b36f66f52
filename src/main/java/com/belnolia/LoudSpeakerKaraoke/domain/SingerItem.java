/*
 * Holds one singer entry: a data index, a singer index, a name, an image id, an image link with
 * its MD5 value, and a song count. All values are stored as passed and read or changed through
 * plain getter and setter pairs.
 */
package com.belnolia.LoudSpeakerKaraoke.domain;

public class SingerItem {
	private int m_DataIndex;
	private String m_SingerName;
	private int m_SingerInex;
	private int m_SingerImgId;
	private String m_SingerImgUrl;
	private String m_SingerImgMd5;
	private int m_SingerSongTotal;
	
	/**
	 * Starts with data index -1, every number at 0 and every string empty.
	 */
	public SingerItem() {
		m_DataIndex = -1;
		m_SingerInex = 0;
		m_SingerName = "";
		m_SingerImgId = 0;
		m_SingerImgUrl = "";
		m_SingerImgMd5 = "";
		m_SingerSongTotal = 0;
	}

	/**
	 * The image id is not a parameter and starts at 0 here as in the default constructor, so it
	 * can only be given a value through setM_SingerImgId.
	 */
	public SingerItem(int dataIndex, int singerIndex, String singerName, String singerImgUrl, String singerImgMd5, int SingerSongTotal) {
		m_DataIndex = dataIndex;
		m_SingerInex = singerIndex;
		m_SingerName = singerName;
		m_SingerImgId = 0;
		m_SingerImgUrl = singerImgUrl;
		m_SingerImgMd5 = singerImgMd5;
		m_SingerSongTotal = SingerSongTotal;		
	}
	
	public int getM_SingerInex() {
		return m_SingerInex;
	}
	
	public void setM_SingerInex(int m_SingerInex) {
		this.m_SingerInex = m_SingerInex;
	}
	
	public String getM_SingerName() {
		return m_SingerName;
	}
	
	public void setM_SingerName(String m_SingerName) {
		this.m_SingerName = m_SingerName;
	}
	
	public int getM_SingerImgId() {
		return m_SingerImgId;
	}
	
	public void setM_SingerImgId(int m_SingerImgId) {
		this.m_SingerImgId = m_SingerImgId;
	}
	
	public String getM_SingerImgUrl() {
		return m_SingerImgUrl;
	}
	
	public void setM_SingerImgUrl(String m_SingerImgUrl) {
		this.m_SingerImgUrl = m_SingerImgUrl;
	}
	
	public String getM_SingerImgMd5() {
		return m_SingerImgMd5;
	}
	
	public void setM_SingerImgMd5(String m_SingerImgMd5) {
		this.m_SingerImgMd5 = m_SingerImgMd5;
	}	
	
	public int getM_SingerSongTotal() {
		return m_SingerSongTotal;
	}

	public void setM_SingerSongTotal(int m_SingerSongTotal) {
		this.m_SingerSongTotal = m_SingerSongTotal;
	}
	
}

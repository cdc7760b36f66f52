/*
 * Describes one ranking list: its type, id and name, song and user totals, a time window held as
 * two longs, full and small pictures with their MD5 strings, a limit flag, the ids of its songs
 * and a list of titled tip blocks. The constructor copies its fifteen arguments into fields with
 * no checks, and every field then has its own getter and setter.
 */
package com.belnolia.LoudSpeakerKaraoke.domain;

import java.util.List;

public class RankItem {

	private int m_DataIndex;
	private int m_RankType;
	private int m_RankId;
	private String m_RankName;
	private String m_PicUrl;
	private String m_PicMd5;
    private String m_SmallPicUrl;
    private String m_SmallPicMd5;
	/**
	 * Kept as long while the other numeric fields are int; nothing here checks that the start
	 * precedes the end.
	 */
	private long m_StartTime;
	private long m_EndTime;
	private int m_SongTotal;
	private int m_UserTotal;
	private int m_IsLimit;
	private List<RankTip> m_RankTip;
	/**
	 * Boxed Integer ids; the list is stored by reference, may be null, and is not compared with
	 * m_SongTotal.
	 */
	private List<Integer> m_SongIds;

    /**
     * Argument order differs from field order: the totals come before the start and end times, and
     * the rank tips sit between the small picture MD5 and the limit flag, so adjacent int or
     * String arguments can be swapped by mistake without a compile error.
     */
    public RankItem(int m_DataIndex, int m_RankType, int m_RankId,
			String m_RankName, int m_SongTotal, int m_UserTotal,
			long m_StartTime, long m_EndTime, String m_PicUrl, String m_PicMd5, String m_SmallPicUrl,
			String m_SmallPicMd5, List<RankTip> m_RankTip, int m_IsLimit, List<Integer> m_SongIds) {
		super();
		this.m_DataIndex = m_DataIndex;
        this.m_RankType = m_RankType;
		this.m_RankId = m_RankId;
		this.m_RankName = m_RankName;
		this.m_SongTotal = m_SongTotal;
		this.m_UserTotal = m_UserTotal;
		this.m_StartTime = m_StartTime;
		this.m_EndTime = m_EndTime;
		this.m_PicUrl = m_PicUrl;
		this.m_PicMd5 = m_PicMd5;
		this.m_RankTip = m_RankTip;
		this.m_SmallPicUrl = m_SmallPicUrl;
		this.m_SmallPicMd5 = m_SmallPicMd5;
		this.m_IsLimit = m_IsLimit;
		this.m_SongIds = m_SongIds;
	}
	
    public int getM_IsLimit() {
		return m_IsLimit;
	}
	public void setM_IsLimit(int m_IsLimit) {
		this.m_IsLimit = m_IsLimit;
	}

    public List<Integer> getM_SongIds() {
		return m_SongIds;
	}
	public void setM_SongIds(List<Integer> m_SongIds) {
		this.m_SongIds = m_SongIds;
	}
	public int getM_DataIndex() {
        return m_DataIndex;
    }
	
    public void setM_DataIndex(int m_DataIndex) {
        this.m_DataIndex = m_DataIndex;
    }
	
	public int getM_RankType() {
        return m_RankType;
    }
	
    public void setM_RankType(int m_RankType) {
        this.m_RankType = m_RankType;
    }

	public int getM_RankId() {
        return m_RankId;
    }

    public void setM_RankId(int m_RankId) {
        this.m_RankId = m_RankId;
    }

    public String getM_RankName() {
		return m_RankName;
	}
	public void setM_RankName(String m_RankName) {
		this.m_RankName = m_RankName;
	}
	public int getM_SongTotal() {
		return m_SongTotal;
	}
	public void setM_SongTotal(int m_SongTotal) {
		this.m_SongTotal = m_SongTotal;
	}
	public int getM_UserTotal() {
		return m_UserTotal;
	}
	public void setM_UserTotal(int m_UserTotal) {
		this.m_UserTotal = m_UserTotal;
	}
	public long getM_StartTime() {
		return m_StartTime;
	}
	public void setM_StartTime(long m_StartTime) {
		this.m_StartTime = m_StartTime;
	}
	public long getM_EndTime() {
		return m_EndTime;
	}
	public void setM_EndTime(long m_EndTime) {
		this.m_EndTime = m_EndTime;
	}
	public String getM_PicUrl() {
		return m_PicUrl;
	}
	public void setM_PicUrl(String m_PicUrl) {
		this.m_PicUrl = m_PicUrl;
	}
	public String getM_PicMd5() {
		return m_PicMd5;
	}
	public void setM_PicMd5(String m_PicMd5) {
		this.m_PicMd5 = m_PicMd5;
	}

	public List<RankTip> getM_RankTip() {
		return m_RankTip;
	}
	public void setM_RankTip(List<RankTip> m_RankTip) {
		this.m_RankTip = m_RankTip;
	}


    public String getM_SmallPicUrl() {
        return m_SmallPicUrl;
    }

    public void setM_SmallPicUrl(String m_SmallPicUrl) {
        this.m_SmallPicUrl = m_SmallPicUrl;
    }

    public String getM_SmallPicMd5() {
        return m_SmallPicMd5;
    }

    public void setM_SmallPicMd5(String m_SmallPicMd5) {
        this.m_SmallPicMd5 = m_SmallPicMd5;
    }

    /**
     * One tip block: a title plus its lines of content, both public and set only by the
     * constructor or by direct field writes.
     */
    public static class RankTip {

		public String m_Title;
		public List<String> m_Content;
		public RankTip(String m_Title, List<String> m_Content) {
			super();
			this.m_Title = m_Title;
			this.m_Content = m_Content;
		}
		
	}
	
}

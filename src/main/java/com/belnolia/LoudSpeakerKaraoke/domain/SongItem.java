/*
 * Holds one song entry with an optional highest-score record. It keeps indexes, song and singer
 * names, a user name, two int fields, a duet source index, and the top score with its user id and
 * name. Three constructors fill different subsets of these and set the rest to defaults. Getters
 * and setters expose each field except m_DataIndex, which has only a getter.
 */
package com.belnolia.LoudSpeakerKaraoke.domain;

public class SongItem {
	private int m_DataIndex;
	private int m_SongIndex;
	private String m_SongName;
	private String m_SingerName;
	private String m_UserName;
	private int m_Proged;
	private int m_Radom;
	private int m_DuetFrom;
	
	private int m_HighestScore;
	private int m_HighestUserId;
	private String m_HighestUserName;
	
	/**
	 * Sets data index and duet source to -1, every other number to 0 and every string to empty.
	 */
	public SongItem() {
		m_DataIndex = -1;
		m_SongIndex = 0;
		m_SongName = "";
		m_SingerName = "";
		m_UserName = "";
		m_Proged = 0;
		m_Radom = 0;
		m_HighestUserName = "";
		m_HighestScore = 0;
		m_HighestUserId = 0;
		m_DuetFrom = -1;
	}

	/**
	 * Fills the song details and user name but leaves the highest-score fields at 0 and the empty
	 * string; the duetForm argument lands in m_DuetFrom.
	 */
	public SongItem(int dataIndex, int songIndex, String songName, String singerName, int proged, int random, String userName, int duetForm) {
		m_DataIndex = dataIndex;
		m_SongIndex = songIndex;
		m_SongName = songName;
		m_SingerName = singerName;
		m_UserName = userName;
		m_Proged = proged;
		m_Radom = random;
		m_HighestUserName = "";
		m_HighestScore = 0;
		m_HighestUserId = 0;
		m_DuetFrom = duetForm;
	}	
	
	/**
	 * Fills the song details and the highest-score record but sets the user name empty; otherwise
	 * it matches the constructor above.
	 */
	public SongItem(int dataIndex, int songIndex, String songName, String singerName, int proged, int random, String highestUserName, int highestScore, int highestUserId, int duetForm) {
		m_DataIndex = dataIndex;
		m_SongIndex = songIndex;
		m_SongName = songName;
		m_SingerName = singerName;
		m_UserName = "";
		m_Proged = proged;
		m_Radom = random;
		m_HighestUserName = highestUserName;
		m_HighestScore = highestScore;
		m_HighestUserId = highestUserId;
		m_DuetFrom = duetForm;
	}

	
	/**
	 * Carries only a song index, the highest-score record and the duet source. The data index is
	 * -1 and the song, singer and user names are empty, so they must be set later through setters
	 * where needed.
	 */
	public SongItem(int songIndex, int highestScore, int highestUserId, String highestUserName, int duetForm) {
		m_DataIndex = -1;
		m_SongIndex = songIndex;
		m_SongName = "";
		m_SingerName = "";
		m_UserName = "";
		m_Proged = 0;
		m_Radom = 0;
		m_HighestUserName = highestUserName;
		m_HighestScore = highestScore;
		m_HighestUserId = highestUserId;
		m_DuetFrom = duetForm;
	}

	public int getM_DataIndex() {
		return m_DataIndex;
	}

	public int getM_SongIndex() {
		return m_SongIndex;
	}

	public void setM_SongIndex(int m_SongIndex) {
		this.m_SongIndex = m_SongIndex;
	}
	
	public String getM_UserName() {
		return m_UserName;
	}

	public void setM_UserName(String m_UserName) {
		this.m_UserName = m_UserName;
	}

	public String getM_SongName() {
		return m_SongName;
	}

	public void setM_SongName(String m_SongName) {
		this.m_SongName = m_SongName;
	}

	public String getM_SingerName() {
		return m_SingerName;
	}

	public void setM_SingerName(String m_SingerName) {
		this.m_SingerName = m_SingerName;
	}
	
	public int getM_Proged() {
		return m_Proged;
	}

	public void setM_Proged(int m_Proged) {
		this.m_Proged = m_Proged;
	}

	public int getM_Radom() {
		return m_Radom;
	}

	/**
	 * Writes the field read by getM_Radom; the two accessor names are spelled differently.
	 */
	public void setM_Random(int radom) {
		this.m_Radom = radom;
	}	
	
	public int getM_HighestScore() {
		return m_HighestScore;
	}

	public void setM_HighestScore(int m_HighestScore) {
		this.m_HighestScore = m_HighestScore;
	}
	
	public int getM_HighestUserId() {
		return m_HighestUserId;
	}

	public void setM_HighestUserId(int m_HighestUserId) {
		this.m_HighestUserId = m_HighestUserId;
	}
	
	public String getM_HighestUserName() {
		return m_HighestUserName;
	}

	public void setM_HighestUserName(String m_HighestUserName) {
		this.m_HighestUserName = m_HighestUserName;
	}
	
	public int getM_DuetFrom() {
		return m_DuetFrom;
	}

	public void setM_DuetFrom(int m_DuetFrom) {
		this.m_DuetFrom = m_DuetFrom;
	}
	
}

/*
 * Holds one shared-song entry as a mutable bean. It stores indexes for the shared copy, the song
 * and a pending duet, plus a score, and a user id and time kept as int. It also keeps play and
 * vote counts, several int flags, and flower and favour counts. Strings hold the song name,
 * nickname, picture link and its MD5 value, a link and a competitor name. One constructor takes
 * every field as an argument and the other resets fields to placeholder values. Apart from
 * m_DataIndex, which has only a getter, each field has a getter and setter pair with no
 * validation.
 */
package com.belnolia.LoudSpeakerKaraoke.domain;

public class ShareSongItem {
	private int m_DataIndex;
	private int m_ShareSongIndex;
	private int m_SongIndex;
	private int m_Score;
	private int m_UserId;
	private int m_Time;
	private int m_PlayeTimes;
	private int m_MvFlag;
	private int m_CompetitorFlag;
	private int m_Vote;
	private int m_DuetFlag;
	private int m_TitleFlag;
	private int m_Flowers;
	private int m_Favors;
	private int m_Favored;
	private int m_Alter;
	private String m_SongName;
	private String m_NickName;
	private String m_PicUrl;
	private String m_PicMd5;
	private String m_Url;
	private int m_ToBeDuetIndex;
	private int m_Chours;
	private String m_CompetitorName;
	private int m_Tim;
	
	/**
	 * Takes 25 positional arguments in an order that differs from the field declarations: songName
	 * and nickName come right after songIndex, and competitorName follows competitorFlag. Callers
	 * must match this order exactly. Many neighbouring parameters share the int type, so a swapped
	 * pair would still compile and silently store values in the wrong fields.
	 */
	public ShareSongItem(int dataIndex,int shareSongIndex,int songIndex,String songName,String nickName,
			int score,int userID,int time,int playTimes,int mvFlag,int competitorFlag,String competitorName,
			int vote,int duetFlag,int titleFlag,int flowers,int favors,int favored,int alter,
			String picUrl,String picMd5,String url,int toBeDuetIndex,int chours,int Tim)
	{
		m_DataIndex = dataIndex;
		m_ShareSongIndex = shareSongIndex;
		m_SongIndex = songIndex;
		m_Score = score;
		m_UserId = userID;
		m_Time = time;
		m_PlayeTimes = playTimes;
		m_MvFlag = mvFlag;
		m_CompetitorFlag = competitorFlag;
		m_CompetitorName = competitorName;
		m_Vote = vote;
		m_DuetFlag = duetFlag;
		m_TitleFlag = titleFlag;
		m_Flowers = flowers;
		m_Favors = favors;
		m_Favored = favored;
		m_Alter = alter;
		m_SongName = songName;
		m_NickName = nickName;
		m_PicUrl = picUrl;
		m_PicMd5 = picMd5;
		m_Url = url;
		m_ToBeDuetIndex = toBeDuetIndex;
		m_Chours = chours;
		m_Tim = Tim;		
	}
	
	/**
	 * m_DataIndex and m_Score start at -1. The remaining counts, flags and indexes assigned here
	 * start at 0, and the strings assigned here start empty.
	 */
	public ShareSongItem() {
		m_DataIndex = -1;
		m_ShareSongIndex = 0;
		m_SongIndex = 0;
		m_Score = -1;
		m_UserId = 0;
		m_Time = 0;
		m_PlayeTimes = 0;
		m_MvFlag = 0;
		m_CompetitorFlag = 0;
		m_Vote = 0;
		m_DuetFlag = 0;
		m_TitleFlag = 0;
		m_Flowers = 0;
		m_Favors = 0;
		m_Favored = 0;
		m_Alter = 0;
		m_SongName = "";
		m_NickName = "";
		m_PicUrl = "";
		m_PicMd5 = "";
		m_Url = "";	
		m_ToBeDuetIndex = 0;
		m_Chours = 0;
	}

	/**
	 * m_DataIndex has no setter, so only a constructor can give it a value; it stays fixed for the
	 * lifetime of the item.
	 */
	public int getM_DataIndex() {
		return m_DataIndex;
	}

	public int getM_SongIndex() {
		return m_SongIndex;
	}

	public void setM_SongIndex(int m_SongIndex) {
		this.m_SongIndex = m_SongIndex;
	}

	public int getM_ShareSongIndex() {
		return m_ShareSongIndex;
	}

	public void setM_ShareSongIndex(int m_ShareSongIndex) {
		this.m_ShareSongIndex = m_ShareSongIndex;
	}
	
	public String getM_SongName() {
		return m_SongName;
	}

	public void setM_SongName(String m_SongName) {
		this.m_SongName = m_SongName;
	}

	public String getM_NickName() {
		return m_NickName;
	}

	public void setM_NickName(String m_NickName) {
		this.m_NickName = m_NickName;
	}

	public int getM_Score() {
		return m_Score;
	}

	public void setM_Score(int m_Score) {
		this.m_Score = m_Score;
	}	

	public int getM_UserId() {
		return m_UserId;
	}

	public void setM_UserId(int m_UserId) {
		this.m_UserId = m_UserId;
	}

	/**
	 * Time is an int here, while the recorded-song entry in this package uses long, so values
	 * outside the int range cannot be held.
	 */
	public int getM_Time() {
		return m_Time;
	}

	public void setM_Time(int m_Time) {
		this.m_Time = m_Time;
	}

	public int getM_PlayeTimes() {
		return m_PlayeTimes;
	}

	public void setM_PlayeTimes(int m_PlayeTimes) {
		this.m_PlayeTimes = m_PlayeTimes;
	}

	public int getM_MvFlag() {
		return m_MvFlag;
	}

	public void setM_MvFlag(int m_MvFlag) {
		this.m_MvFlag = m_MvFlag;
	}

	public int getM_CompetitorFlag() {
		return m_CompetitorFlag;
	}

	public void setM_CompetitorFlag(int m_CompetitorFlag) {
		this.m_CompetitorFlag = m_CompetitorFlag;
	}

	public String getM_CompetitorName() {
		return m_CompetitorName;
	}

	public void setM_CompetitorName(String m_CompetitorName) {
		this.m_CompetitorName = m_CompetitorName;
	}

	public int getM_Vote() {
		return m_Vote;
	}

	public void setM_Vote(int m_Vote) {
		this.m_Vote = m_Vote;
	}
	
	public int getM_TitleFlag() {
		return m_TitleFlag;
	}

	public void setM_TitleFlag(int m_TitleFlag) {
		this.m_TitleFlag = m_TitleFlag;
	}

	public int getM_Flowers() {
		return m_Flowers;
	}

	public void setM_Flowers(int m_Flowers) {
		this.m_Flowers = m_Flowers;
	}

	public int getM_Favors() {
		return m_Favors;
	}

	public void setM_Favors(int m_Favors) {
		this.m_Favors = m_Favors;
	}

	public int getM_Favored() {
		return m_Favored;
	}

	public void setM_Favored(int m_Favored) {
		this.m_Favored = m_Favored;
	}
	
	public int getM_Alter() {
		return m_Alter;
	}

	public void setM_Alter(int m_Alter) {
		this.m_Alter = m_Alter;
	}

	public int getM_DuetFlag() {
		return m_DuetFlag;
	}

	public void setM_DuetFlag(int m_DuetFlag) {
		this.m_DuetFlag = m_DuetFlag;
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

	public String getM_Url() {
		return m_Url;
	}

	public void setM_Url(String m_Url) {
		this.m_Url = m_Url;
	}

	public int getM_ToBeDuetIndex() {
		return m_ToBeDuetIndex;
	}

	public void setM_ToBeDuetIndex(int m_ToBeDuetIndex) {
		this.m_ToBeDuetIndex = m_ToBeDuetIndex;
	}

	public int getM_Chours() {
		return m_Chours;
	}

	public void setM_Chours(int m_Chours) {
		this.m_Chours = m_Chours;
	}

	public int getM_Tim() {
		return m_Tim;
	}

	public void setM_Tim(int m_Tim) {
		this.m_Tim = m_Tim;
	}
	
	
}

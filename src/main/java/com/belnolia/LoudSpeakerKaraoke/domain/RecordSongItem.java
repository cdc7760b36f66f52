/*
 * Holds one recorded-song entry as a mutable bean. It carries integer indexes, a score, two int
 * flag fields, long time and duration values, an upload percentage, text for the song, singer and
 * user, and three file paths. Callers build an entry with either constructor and then read or
 * change each field through its getter and setter pair. Nothing is computed or checked, so every
 * value is stored exactly as passed.
 */
package com.belnolia.LoudSpeakerKaraoke.domain;

public class RecordSongItem {
	private int m_DataIndex;
	private int m_SongIndex;
	private int m_RecIndex;
	private int m_Score;
	private int m_MtvFlag;
	private int m_CameraFlag;
	/**
	 * Time and duration are long, unlike the int fields above; no arithmetic is done on them here,
	 * so their unit is whatever the caller stores.
	 */
	private long m_Time;
	private long m_Duration;
	private int m_DuetFrom;
	private int m_UploadPercent;
	
	private String m_SongName;
	private String m_SingerName;
	private String m_UserId;
	private String m_RecordFilePath;
	private String m_RecordMp3Path;
	private String m_RecordMusPath;
	
	/**
	 * Marks the entry as unfilled: data index, score, duet source and upload percentage start at
	 * -1, the other numbers at 0, and every string at the empty string. No getter returns null
	 * until a setter stores one.
	 */
	public RecordSongItem()
	{
		m_DataIndex = -1;
		m_SongIndex = 0;
		m_RecIndex = 0;
		m_Score = -1;
		m_MtvFlag = 0;
		m_CameraFlag = 0;
		m_Time = 0;
		m_Duration = 0;
		m_DuetFrom = -1;
		m_UploadPercent = -1;
		
		m_SongName = "";
		m_SingerName = "";
		m_UserId = "";
		m_RecordFilePath = "";
		m_RecordMp3Path = "";
		m_RecordMusPath = "";
	}
	
	/**
	 * Copies each argument as given without checks; the duetForm argument lands in m_DuetFrom. The
	 * three path fields are not parameters and always start empty, so file paths must be stored
	 * afterwards through their setters.
	 */
	public RecordSongItem(int dataIndex,int songIndex,int recIndex,int score,int mtvFlag,int cameraFlag,int duetForm,
			long time, long duration,int uploadPercent,String songName,String singerName,String userId) 
	{
		m_DataIndex = dataIndex;
		m_SongIndex = songIndex;
		m_RecIndex = recIndex;
		m_Score = score;
		m_MtvFlag = mtvFlag;
		m_CameraFlag = cameraFlag;
		m_DuetFrom = duetForm;
		m_Time = time;
		m_Duration = duration;
		m_UploadPercent = uploadPercent;
		
		m_SongName = songName;
		m_SingerName = singerName;
		m_UserId = userId;
		
		m_RecordFilePath = "";
		m_RecordMp3Path = "";
		m_RecordMusPath = "";
	}

	public int getM_DataIndex() {
		return m_DataIndex;
	}

	public void setM_DataIndex(int m_DataIndex) {
		this.m_DataIndex = m_DataIndex;
	}

	public int getM_SongIndex() {
		return m_SongIndex;
	}

	public void setM_SongIndex(int m_SongIndex) {
		this.m_SongIndex = m_SongIndex;
	}

	public int getM_RecIndex() {
		return m_RecIndex;
	}

	public void setM_RecIndex(int m_RecIndex) {
		this.m_RecIndex = m_RecIndex;
	}

	public int getM_Score() {
		return m_Score;
	}

	public void setM_Score(int m_Score) {
		this.m_Score = m_Score;
	}

	public long getM_Time() {
		return m_Time;
	}

	public void setM_Time(long m_Time) {
		this.m_Time = m_Time;
	}

	public long getM_Duration() {
		return m_Duration;
	}

	public void setM_Duration(long m_Duration) {
		this.m_Duration = m_Duration;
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
	
	public int getM_MtvFlag() {
		return m_MtvFlag;
	}

	public void setM_MtvFlag(int m_MtvFlag) {
		this.m_MtvFlag = m_MtvFlag;
	}

	public int getM_CameraFlag() {
		return m_CameraFlag;
	}

	public void setM_CameraFlag(int m_CameraFlag) {
		this.m_CameraFlag = m_CameraFlag;
	}
	
	public int getM_DuetFrom() {
		return m_DuetFrom;
	}

	public void setM_DuetFrom(int m_DuetFrom) {
		this.m_DuetFrom = m_DuetFrom;
	}
	
	public int getM_UploadPercent() {
		return m_UploadPercent;
	}

	public void setM_UploadPercent(int m_UploadPercent) {
		this.m_UploadPercent = m_UploadPercent;
	}

	public String getM_UserId() {
		return m_UserId;
	}

	public void setM_UserId(String m_UserId) {
		this.m_UserId = m_UserId;
	}

	public String getM_RecordFilePath() {
		return m_RecordFilePath;
	}

	public void setM_RecordFilePath(String m_RecordFilePath) {
		this.m_RecordFilePath = m_RecordFilePath;
	}

	public String getM_RecordMp3Path() {
		return m_RecordMp3Path;
	}

	public void setM_RecordMp3Path(String m_RecordMp3Path) {
		this.m_RecordMp3Path = m_RecordMp3Path;
	}

	public String getM_RecordMusPath() {
		return m_RecordMusPath;
	}

	public void setM_RecordMusPath(String m_RecordMusPath) {
		this.m_RecordMusPath = m_RecordMusPath;
	}	
	
}

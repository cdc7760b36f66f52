/*
 * Holds one lyric line's text with its start and end times.
 */
package com.belnolia.LoudSpeakerKaraoke.module;

public class MKLyricInfo {
	//歌词字符串
	public String m_lineStr;
	//歌词开始时间
	public int m_startTime;
	//歌词结束时间
	public int m_endTime;	
};

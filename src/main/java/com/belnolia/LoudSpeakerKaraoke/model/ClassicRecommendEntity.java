/*
 * Mutable holder for one recommended-song record: a nickname, a song name, an integer flag, a URL,
 * three integer indexes and a share URL. Each field is read and written through a plain getter and
 * setter with no checks, so the int fields start at 0 and the String fields at null until a setter
 * runs.
 */
package com.belnolia.LoudSpeakerKaraoke.model;

public class ClassicRecommendEntity {
	private String nickName;
	private String songName;
	private int flag;
	private String url;
	private int dataIndex;
	private int shareSongIndex;
	private int songIndex;
	/**
	 * Stored independently of url and of shareSongIndex; nothing here keeps these values
	 * consistent with each other.
	 */
	private String  shareSongUrl;
	public String getShareSongUrl() {
		return shareSongUrl;
	}
	public void setShareSongUrl(String shareSongUrl) {
		this.shareSongUrl = shareSongUrl;
	}
	public int getSongIndex() {
		return songIndex;
	}
	public void setSongIndex(int songIndex) {
		this.songIndex = songIndex;
	}
	public int getShareSongIndex() {
		return shareSongIndex;
	}
	public void setShareSongIndex(int shareSongIndex) {
		this.shareSongIndex = shareSongIndex;
	}
	public int getDataIndex() {
		return dataIndex;
	}
	public void setDataIndex(int dataIndex) {
		this.dataIndex = dataIndex;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getSongName() {
		return songName;
	}
	public void setSongName(String songName) {
		this.songName = songName;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public int getFlag() {
		return flag;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
	
}

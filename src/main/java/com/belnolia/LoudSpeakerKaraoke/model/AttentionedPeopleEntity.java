package com.belnolia.LoudSpeakerKaraoke.model;

/**
 * One followed user on the attention page. The user id is kept as a long because ActivityWorks
 * reads the "userId" extra with getLongExtra.
 */
public class AttentionedPeopleEntity {
	private long userId;
	private String nickName;
	private String songCount;
	private String url;
	private int flag;
	public long getUserId() {
		return userId;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getSongCount() {
		return songCount;
	}
	public void setSongCount(String songCount) {
		this.songCount = songCount;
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

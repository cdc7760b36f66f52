/*
 * Holds one user's profile as plain mutable fields: identity, display name, photo url and md5,
 * counters, level, honor list, follow flags, location, age and a list of album pictures. Values
 * arrive either all at once through the full constructor or one at a time through the setters. The
 * nested PicInfo type describes a single album picture and records whether it has been downloaded.
 */
package com.belnolia.LoudSpeakerKaraoke.domain;

import java.util.List;

public class UserItem {
	private int m_DataIndex; // 索引
	private int m_UserId; // 用户id
	private String m_UserName; // 用户名
	private int m_ShareSongCount; // 分享歌曲数
	private int m_ToBeDuetCount; // 求合唱数量
	private int m_FangleFlag; // 防乐标识
	private String m_PhotoUrl; // 用户照片信息
	private String m_PhotoMd5; // 用户照片Md5信息
	private int m_Coins; // 积分
	private int m_Flowers; // 鲜花
	private int m_Fans; // 粉丝数
	private int m_Follows; // 关注数
	private int m_Experience; // 经验值
	private int m_Level; // 用户等级
	/**
	 * Stored as the caller's list reference. The no-argument constructor leaves it null, so
	 * readers must check for null.
	 */
	private List<Honor> m_Honor; // 用户荣誉称号
	private int m_Followed; // 关注标识
	private int m_InterFollowed; // 相互关注标识
	private String m_Origen; // 用户所在地
	private String m_Age; // 用户年龄
	private String m_Tmall;

	/**
	 * Neither constructor takes this as a parameter and both leave it null. Only setM_PicInfo
	 * fills it, so getM_PicInfo returns null until that is called.
	 */
	private List<PicInfo> m_PicInfo; // 用户画册信息

	/**
	 * Every String field is made non-null: photo url, md5, location, age and m_Tmall become empty
	 * and the name gets a placeholder. The int fields stay 0 and both lists stay null.
	 */
	public UserItem() {
		m_PhotoUrl = "";
		m_PhotoMd5 = "";
		m_UserName = "加载中...";
		m_Tmall = "";
		m_Origen = "";
		m_Age = "";
	}

	/**
	 * Each argument goes into the field of the same name. The honor list is kept by reference, so
	 * later changes to the caller's list show through this object, and String arguments are stored
	 * even when null.
	 */
	public UserItem(int m_DataIndex, int m_UserId, String m_UserName,
			int m_ShareSongCount, int m_ToBeDuetCount, int m_FangleFlag,
			String m_PhotoUrl, String m_PhotoMd5, int m_Coins, int m_Flowers,
			int m_Fans, int m_Follows, int m_Experience, int m_Level,
			List<Honor> m_Honor, int m_Followed, int m_InterFollowed,
			String m_Origen, String m_Age, String m_Tmall) {
		super();
		this.m_DataIndex = m_DataIndex;
		this.m_UserId = m_UserId;
		this.m_UserName = m_UserName;
		this.m_ShareSongCount = m_ShareSongCount;
		this.m_ToBeDuetCount = m_ToBeDuetCount;
		this.m_FangleFlag = m_FangleFlag;
		this.m_PhotoUrl = m_PhotoUrl;
		this.m_PhotoMd5 = m_PhotoMd5;
		this.m_Coins = m_Coins;
		this.m_Flowers = m_Flowers;
		this.m_Fans = m_Fans;
		this.m_Follows = m_Follows;
		this.m_Experience = m_Experience;
		this.m_Level = m_Level;
		this.m_Honor = m_Honor;
		this.m_Followed = m_Followed;
		this.m_InterFollowed = m_InterFollowed;
		this.m_Origen = m_Origen;
		this.m_Age = m_Age;
		this.m_PicInfo = null;
		this.m_Tmall = m_Tmall;
	}

	public String getM_Tmall() {
		return m_Tmall;
	}

	public void setM_Tmall(String m_Tmall) {
		this.m_Tmall = m_Tmall;
	}

	public int getM_DataIndex() {
		return m_DataIndex;
	}

	public void setM_DataIndex(int m_DataIndex) {
		this.m_DataIndex = m_DataIndex;
	}

	public int getM_UserId() {
		return m_UserId;
	}

	public void setM_UserId(int m_UserId) {
		this.m_UserId = m_UserId;
	}

	public String getM_UserName() {
		return m_UserName;
	}

	public void setM_UserName(String m_UserName) {
		this.m_UserName = m_UserName;
	}

	public int getM_ShareSongCount() {
		return m_ShareSongCount;
	}

	public void setM_ShareSongCount(int m_ShareSongCount) {
		this.m_ShareSongCount = m_ShareSongCount;
	}

	public int getM_ToBeDuetCount() {
		return m_ToBeDuetCount;
	}

	public void setM_ToBeDuetCount(int m_ToBeDuetCount) {
		this.m_ToBeDuetCount = m_ToBeDuetCount;
	}

	public int getM_FangleFlag() {
		return m_FangleFlag;
	}

	public void setM_FangleFlag(int m_FangleFlag) {
		this.m_FangleFlag = m_FangleFlag;
	}

	public String getM_PhotoUrl() {
		return m_PhotoUrl;
	}

	public void setM_PhotoUrl(String m_PhotoUrl) {
		this.m_PhotoUrl = m_PhotoUrl;
	}

	public String getM_PhotoMd5() {
		return m_PhotoMd5;
	}

	public void setM_PhotoMd5(String m_PhotoMd5) {
		this.m_PhotoMd5 = m_PhotoMd5;
	}

	public int getM_Coins() {
		return m_Coins;
	}

	public void setM_Coins(int m_Coins) {
		this.m_Coins = m_Coins;
	}

	public int getM_Flowers() {
		return m_Flowers;
	}

	public void setM_Flowers(int m_Flowers) {
		this.m_Flowers = m_Flowers;
	}

	public int getM_Fans() {
		return m_Fans;
	}

	public void setM_Fans(int m_Fans) {
		this.m_Fans = m_Fans;
	}

	public int getM_Follows() {
		return m_Follows;
	}

	public void setM_Follows(int m_Follows) {
		this.m_Follows = m_Follows;
	}

	public int getM_Experience() {
		return m_Experience;
	}

	public void setM_Experience(int m_Experience) {
		this.m_Experience = m_Experience;
	}

	public int getM_Level() {
		return m_Level;
	}

	public void setM_Level(int m_Level) {
		this.m_Level = m_Level;
	}

	public List<Honor> getM_Honor() {
		return m_Honor;
	}

	public void setM_Honor(List<Honor> m_Honor) {
		this.m_Honor = m_Honor;
	}

	public int getM_Followed() {
		return m_Followed;
	}

	public void setM_Followed(int m_Followed) {
		this.m_Followed = m_Followed;
	}

	public int getM_InterFollowed() {
		return m_InterFollowed;
	}

	public void setM_InterFollowed(int m_InterFollowed) {
		this.m_InterFollowed = m_InterFollowed;
	}

	public String getM_Origen() {
		return m_Origen;
	}

	public void setM_Origen(String m_Origen) {
		this.m_Origen = m_Origen;
	}

	public String getM_Age() {
		return m_Age;
	}

	public void setM_Age(String m_Age) {
		this.m_Age = m_Age;
	}

	public List<PicInfo> getM_PicInfo() {
		return m_PicInfo;
	}

	/**
	 * Replaces the whole picture list with the given reference. Passing null puts the pictures
	 * back to their constructed state.
	 */
	public void setM_PicInfo(List<PicInfo> m_PicInfo) {
		this.m_PicInfo = m_PicInfo;
	}

	/**
	 * Fields are public and mutable, so callers update id and downloaded directly rather than
	 * through methods.
	 */
	public static class PicInfo {
		public int id;
		public String md5;
		public String url;
		public boolean downloaded;

		/**
		 * The url comes before the md5. id starts at 0 and downloaded at false, so a fresh entry
		 * always reads as not downloaded.
		 */
		public PicInfo(String url, String md5) {
			super();

			this.url = url;
			this.md5 = md5;
			this.id = 0;
			this.downloaded = false;
		}
	}
}

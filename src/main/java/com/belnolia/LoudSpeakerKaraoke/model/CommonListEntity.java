/*
 * Mutable holder for one list row, carrying user and song names, column text, special-column
 * entities keyed by index, rank data, share data and an optional singer. The two collection fields
 * start as empty containers, so callers can read or add to them without setting anything first.
 * Every other field keeps its Java default (null, 0 or false) until its setter runs.
 */
package com.belnolia.LoudSpeakerKaraoke.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommonListEntity {
	private String userName;
	private String songName;
	/**
	 * Keyed by a caller-chosen index; calling addSpecialColEntity with a key that is already
	 * present replaces the earlier entity.
	 */
	private HashMap<Integer,SpecialColumnEntity> specialColumnEntities = new HashMap<Integer,SpecialColumnEntity>();
	private List<String> colStrings = new ArrayList<String>();
	private int dataIndex;
	private int songIndex;
	private boolean hasRank;
	private int  rankValue;
	private int shareSongIndex;
	private String shareSongUrl;
	private SingerEntity singerEntity;
	private boolean isSingerItem;
	
	public SingerEntity getSingerEntity() {
		return singerEntity;
	}
	public void setSingerEntity(SingerEntity singerEntity) {
		this.singerEntity = singerEntity;
	}
	public boolean isSingerItem() {
		return isSingerItem;
	}
	public void setSingerItem(boolean isSingerItem) {
		this.isSingerItem = isSingerItem;
	}
	/**
	 * Replaces the whole map reference, so later addSpecialColEntity calls write into the caller's
	 * map; passing null makes those later calls throw.
	 */
	public void setSpecialColumnEntities(HashMap<Integer, SpecialColumnEntity> specialColumnEntities) {
		this.specialColumnEntities = specialColumnEntities;
	}
	public boolean isHasRank() {
		return hasRank;
	}
	public void setHasRank(boolean hasRank) {
		this.hasRank = hasRank;
	}
	public int getRankValue() {
		return rankValue;
	}
	public void setRankValue(int rankValue) {
		this.rankValue = rankValue;
	}
	public int getShareSongIndex() {
		return shareSongIndex;
	}
	public void setShareSongIndex(int shareSongIndex) {
		this.shareSongIndex = shareSongIndex;
	}
	public String getShareSongUrl() {
		return shareSongUrl;
	}
	public void setShareSongUrl(String shareSongUrl) {
		this.shareSongUrl = shareSongUrl;
	}
	public void addSpecialColEntity(int index,SpecialColumnEntity specialColumnEntity){
		specialColumnEntities.put(index, specialColumnEntity);
	}
	public HashMap<Integer, SpecialColumnEntity> getSpecialColumnEntities() {
		return specialColumnEntities;
	}
	public int getSongIndex() {
		return songIndex;
	}
	public void setSongIndex(int songIndex) {
		this.songIndex = songIndex;
	}
	public int getDataIndex() {
		return dataIndex;
	}
	public void setDataIndex(int dataIndex) {
		this.dataIndex = dataIndex;
	}
	
	public List<String> getColStrings() {
		return colStrings;
	}
	/**
	 * Appends to the existing list instead of replacing it, so calling it twice with [a] and then
	 * [b] leaves [a, b]; a null argument throws from addAll.
	 */
	public void setColStrings(List<String> colStrings1) {
		this.colStrings.addAll(colStrings1);
	}
	public String getSongName() {
		return songName;
	}
	public void setSongName(String songName) {
		this.songName = songName;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	
}

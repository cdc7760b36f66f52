/*
 * Mutable description of one special column: its index, whether it is drawn round, a list of
 * integer resource ids, an image URL and an int image type, with the constants NET and LOCAL
 * declared alongside.
 */
package com.belnolia.LoudSpeakerKaraoke.model;

import java.util.ArrayList;
import java.util.List;

public class SpecialColumnEntity {
	public static final int NET = 1;
	public static final int LOCAL = 2;
	private int index;
	private boolean isRound ;
	private List<Integer> resIds = new ArrayList<Integer>();
	private String imageUrl;
	private int imageType;
	public boolean isRound() {
		return isRound;
	}
	public void setRound(boolean isRound) {
		this.isRound = isRound;
	}
	public int getImageType() {
		return imageType;
	}
	public void setImageType(int imageType) {
		this.imageType = imageType;
	}
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public List<Integer> getResIds() {
		return resIds;
	}
	/**
	 * Appends to the list created at construction rather than replacing it, so repeated calls
	 * accumulate ids.
	 */
	public void setResId(List<Integer> resIds) {
		this.resIds.addAll(resIds);
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

}

/*
 * Serializable holder of a singer's id, image URL and name, each read and written through a plain
 * getter and setter.
 */
package com.belnolia.LoudSpeakerKaraoke.model;

import java.io.Serializable;

public class SingerEntity implements Serializable{
	/**
	 * Explicit serialization version; it has to be changed by hand if a field change should make
	 * older serialized data incompatible.
	 */
	private static final long serialVersionUID = 1L;
	private int singerId;
    private String imageUrl;
    private String singerName;
    public int getSingerId() {
        return singerId;
    }
    public void setSingerId(int singerId) {
        this.singerId = singerId;
    }
    public String getImageUrl() {
        return imageUrl;
    }
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
    public String getSingerName() {
        return singerName;
    }
    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }
}

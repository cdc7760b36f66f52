/*
 * Describes one honor a user holds: which kind, its status, when it was obtained, full-size and
 * small image addresses with their MD5 strings, and rich text lines for display. Two sets of int
 * constants are declared alongside, and the object itself only stores and returns values through
 * plain getters and setters.
 */
package com.belnolia.LoudSpeakerKaraoke.domain;

import com.belnolia.LoudSpeakerKaraoke.widget.MKTextView;

import java.util.List;

/**
 * 荣誉信息
 * 
 */
public class Honor {

	/**
     * 麦霸
     */
    public static final int MicKing = 1;

    /**
     * 铜麦
     */
    public static final int Copper = 2;

    /**
     * 银麦
     */
    public static final int Silver = 3;

    /**
     * 金麦
     */
    public static final int Gold = 4;

    /**
     * 阳光
     */
    public static final int Positive = 5;

    /**
     * 花朵达人
     */
    public static final int Flower = 6;

    /**
     * 昔日歌神
     */
    public static final int Professional = 7;

    /**
     * 分享之星
     */
    public static final int Share = 8;

    /**
     * 贵宾之星
     */
    public static final int VIP = 9;

    /**
     * 月度第一
     */
    public static final int Month = 10;

    /**
     * 周星驰
     */
    public static final int Week = 11;

    /**
     * 心碎
     */
    public static final int Heartbreaker = 12;

    /**
     * A second code set that starts again at 1, so its values overlap the honor kinds above
     * (NotGet and MicKing are both 1); a bare int cannot tell which set it came from and must be
     * read against the field it was stored in.
     */
    public static final int NotGet = 1;
    public static final int Equipment = 2;
    public static final int Classic = 3;
    public static final int Wealth = 4;
	
	private int id;
	private int honorType; // 荣誉的类型
	private int honorStatus; // 获得荣誉的状态
	private int time; // 获得时间
	private String imageUrl; // 对应图片的url
	private String imageMd5; // 对应图片的md5
    private String smallImageUrl; // 对应小图片的url
    private String smallImageMd5; // 对应小图片的md5
	private List<MKTextView.MKTextViewInfo> content; // 荣誉有关的说明内容，如：本月荣获

	/**
	 * Leaves every int at 0 and every reference null until setters fill them.
	 */
	public Honor() {

	}
	
    /**
     * Sets only identity, kind and status; time stays 0 and the image fields and content stay
     * null, so code displaying this honor must allow for null.
     */
    public Honor(int id, int honorType, int honorStatus) {
        this.id = id;
        this.honorType = honorType;
        this.honorStatus = honorStatus;
    }

	/**
	 * Full constructor; the content list is kept by reference rather than copied.
	 */
	public Honor(int id, int honorType, int honorStatus, int time,
			String imageUrl, String imageMd5, String smallImageUrl, String smallImageMd5,
			List<MKTextView.MKTextViewInfo> content) {
		this.id = id;
		this.honorType = honorType;
		this.honorStatus = honorStatus;
		this.time = time;
		this.imageUrl = imageUrl;
		this.imageMd5 = imageMd5;
		this.smallImageUrl = smallImageUrl;
		this.smallImageMd5 = smallImageMd5;
		this.content = content;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getHonorType() {
		return honorType;
	}

	public void setHonorType(int honorType) {
		this.honorType = honorType;
	}

	public int getHonorStatus() {
		return honorStatus;
	}

	public void setHonorStatus(int honorStatus) {
		this.honorStatus = honorStatus;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImageMd5() {
		return imageMd5;
	}

	public void setImageMd5(String imageMd5) {
		this.imageMd5 = imageMd5;
	}

	public List<MKTextView.MKTextViewInfo> getContent() {
		return content;
	}

	public void setContent(List<MKTextView.MKTextViewInfo> content) {
		this.content = content;
	}

    public String getSmallImageUrl() {
        return smallImageUrl;
    }

    public void setSmallImageUrl(String smallImageUrl) {
        this.smallImageUrl = smallImageUrl;
    }

    public String getSmallImageMd5() {
        return smallImageMd5;
    }

    public void setSmallImageMd5(String smallImageMd5) {
        this.smallImageMd5 = smallImageMd5;
    }

}

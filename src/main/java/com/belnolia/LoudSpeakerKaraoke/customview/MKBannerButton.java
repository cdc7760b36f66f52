/*
 * A network image view that also carries a Banner, plus numeric start and end values named for
 * scale and translation, an index pair and two scroll flags. The Banner is built from three
 * integer XML attributes when the view is inflated: the first becomes its action and the next two
 * its action parameters. All the other fields are only stored and returned here.
 */
package com.belnolia.LoudSpeakerKaraoke.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.belnolia.LoudSpeakerKaraoke.R;
import com.belnolia.LoudSpeakerKaraoke.domain.Banner;

import java.util.ArrayList;
import java.util.List;

public class MKBannerButton extends MKNetImageView {
	private static final String TAG = "MKBannerButton";

	/**
	 * btn def value
	 */
	private int defaultWdith;
	private int defaultHeight;

	private int scrollIndex;
	private int btnIndex;

	private boolean isNeed = true; // need track default true ;
	private float scaleXx = 1;
	private float scaleYy = 1;
	private float scaleEndXx = 1;
	private float scaleEndYy = 1;
	private float tranXx = 0;
	private float tranYy = 0;
	private float tranEndXx = 0;
	private float tranEndYy = 0;

	public boolean isNeedScrollPre = false;
	public boolean isNeedScrollNext = false;

	private Context context;

	/**
	 * Only XML-inflated constructors exist, since init reads its banner values from attrs.
	 */
	public MKBannerButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public MKBannerButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		this.context = context;
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.MKBannerButton);
		Banner banner = new Banner();
		// Attributes are read by index within the MKBannerButton styleable, and each defaults to 0
		// when absent; the two parameters go into the list as boxed Integers.
		int i = a.getInteger(0, 0);
		banner.setAction(i);
		List<Object> aa = new ArrayList<Object>();
		int b1 = a.getInteger(1, 0);
		int b2 = a.getInteger(2, 0);
		aa.add(b1);
		aa.add(b2);
		banner.setActionPara(aa);
		setBanner(banner);
		// recycle returns the TypedArray to the framework, so it must come after the last read.
		a.recycle();
	}

	public boolean isNeed() {
		return isNeed;
	}

	public void setNeed(boolean isNeed) {
		this.isNeed = isNeed;
	}

	/**
	 * An unset or zero scale reads as 1, so these getters never return a zero factor; the
	 * end-scale getters have no such guard.
	 */
	public float getScaleXx() {
		return scaleXx == 0 ? 1 : scaleXx;
	}

	public void setScaleXx(float scaleXx) {
		this.scaleXx = scaleXx;
	}

	public float getScaleYy() {
		return scaleYy == 0 ? 1 : scaleYy;
	}

	public void setScaleYy(float scaleYy) {
		this.scaleYy = scaleYy;
	}

	private Banner m_Banner;

	public int getBtnIndex() {
		return btnIndex;
	}

	public void setBtnIndex(int btnIndex) {
		this.btnIndex = btnIndex;
	}

	public int getScrollIndex() {
		return scrollIndex;
	}

	public void setScrollIndex(int scrollIndex) {
		this.scrollIndex = scrollIndex;
	}

	public int getDefaultWdith() {
		return defaultWdith;
	}

	public void setDefaultWdith(int defaultWdith) {
		this.defaultWdith = defaultWdith;
	}

	public int getDefaultHeight() {
		return defaultHeight;
	}

	public void setDefaultHeight(int defaultHeight) {
		this.defaultHeight = defaultHeight;
	}

	public float getTranXx() {
		return tranXx;
	}

	public void setTranXx(float tranXx) {
		this.tranXx = tranXx;
	}

	public float getTranYy() {
		return tranYy;
	}

	public void setTranYy(float tranYy) {
		this.tranYy = tranYy;
	}

	public float getScaleEndXx() {
		return scaleEndXx;
	}

	public void setScaleEndXx(float scaleEndXx) {
		this.scaleEndXx = scaleEndXx;
	}

	public float getScaleEndYy() {
		return scaleEndYy;
	}

	public void setScaleEndYy(float scaleEndYy) {
		this.scaleEndYy = scaleEndYy;
	}

	public float getTranEndXx() {
		return tranEndXx;
	}

	public void setTranEndXx(float tranEndXx) {
		this.tranEndXx = tranEndXx;
	}

	public float getTranEndYy() {
		return tranEndYy;
	}

	public void setTranEndYy(float tranEndYy) {
		this.tranEndYy = tranEndYy;
	}

	public Banner getBanner() {
		return m_Banner;
	}

	public void setBanner(Banner info) {
		this.m_Banner = info;
	}

}

/*
 * Lays out a single-line white label followed by a row of icons. The label is always child 0;
 * addImage appends a fixed-size image from a resource or a network URL and counts it in
 * currentIconCount. showEventRankView inserts an MKActivityIconView just after the counted icons
 * without counting it. removeImages drops every child after the label and resets the count.
 */
package com.belnolia.LoudSpeakerKaraoke.customview.dzh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.belnolia.LoudSpeakerKaraoke.R;
import com.belnolia.LoudSpeakerKaraoke.customview.MKActivityIconView;
import com.belnolia.LoudSpeakerKaraoke.customview.MKNetImageView;
import com.belnolia.LoudSpeakerKaraoke.widget.MKTextView;

public class LeftTextView extends LinearLayout{
	private final String TAG = this.getClass().getSimpleName();
	private int textSize;
	private int textColor;
	private int imageSize;
	private MKTextView textView;
	/**
	 * Counts only the views added by addImage; showEventRankView places its view with this count
	 * but does not change it.
	 */
	private int currentIconCount;
	private int leftMarginValue;
	private Context m_Context;
	
	public LeftTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		m_Context = context;
		init();
	}
	
	public LeftTextView (Context context , AttributeSet attrs){
		super(context  , attrs);
		m_Context = context;
		init();
	}
	
	public LeftTextView(Context context) {
		super(context);
		m_Context = context;
		init();
	}
	
	private void init(){
		imageSize = (int) getResources().getDimension(R.dimen.px55);
		textSize = (int) getResources().getDimension(R.dimen.px24);
		textColor = getResources().getColor(R.color.white);
		leftMarginValue = (int) getResources().getDimension(R.dimen.px18);
		setOrientation(HORIZONTAL);
		// Fills the parent so that Gravity.LEFT|CENTER_VERTICAL centres the row vertically within
		// the full height.
		LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setLayoutParams(lp);
		setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		
		textView = new MKTextView(m_Context);
		MKTextView textIconView = textView;
		//设置字体大小
		textIconView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		//设置字体显示颜色为白色
		textIconView.setTextColor(textColor);
		//设置字体不换行显示
		textIconView.setSingleLine(true);
		//设置 布局方式
		LinearLayout.LayoutParams tv_lp = 
				new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textIconView.setLayoutParams(tv_lp);
		this.addView(textIconView);
	}

	public void removeImages(){
		// Removes everything from index 1 to the end, including rank views, and keeps the label at
		// index 0. With only the label present the count is 0 and nothing is removed.
		this.removeViews(1, getChildCount() - 1);
		currentIconCount = 0;
	}
	
	public void showEventRankView(int rankValue){
		MKActivityIconView eventRankView = new MKActivityIconView(m_Context);
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lParams.leftMargin = leftMarginValue;
		eventRankView.setLayoutParams(lParams);
		eventRankView.setRank(rankValue);
		// Index currentIconCount+1 falls just after the label and the counted images. For example,
		// with two images it goes at index 3; a later addImage then appends after it.
		this.addView(eventRankView , currentIconCount+1);
	}
	
	public void addImage(int resId){
		MKNetImageView imageView = new MKNetImageView(m_Context);
		LinearLayout.LayoutParams iv_lp = new LinearLayout.LayoutParams(imageSize, imageSize);
		iv_lp.leftMargin = leftMarginValue;
		imageView.setLayoutParams(iv_lp);
		imageView.setScaleType(ScaleType.FIT_CENTER);
		imageView.setImageResource(resId);
		// Appended at the end, so images keep the order in which they were added.
		this.addView(imageView);
		currentIconCount++;
		invalidate();
	}
	
	public void addImage(String url , String md5){
		MKNetImageView imageView = new MKNetImageView(m_Context);
		LinearLayout.LayoutParams iv_lp = new LinearLayout.LayoutParams(imageSize, imageSize);
		iv_lp.leftMargin = leftMarginValue;
		imageView.setLayoutParams(iv_lp);
		imageView.setScaleType(ScaleType.FIT_CENTER);
		// The image is loaded from url with md5 passed alongside; the two remaining arguments are
		// null.
		imageView.setImageFromNetUrl(url, md5, null, null);
		this.addView(imageView);
		currentIconCount++;
		invalidate();
	}
	
	public void setText(String content){
		textView.setText(content);
	}
	
	public void setTextSize(int textSize){
		// The one-argument form passes no unit and leaves the unit to MKTextView's own
		// setTextSize, unlike the pixel sizes used elsewhere in this class.
		textView.setTextSize(textSize);
	}
	
	public void setTextSize(int unit , int textSize){
		textView.setTextSize(unit ,textSize);
	}
}

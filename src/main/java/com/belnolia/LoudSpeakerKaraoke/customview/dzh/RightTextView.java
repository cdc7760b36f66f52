/*
 * Lays out a horizontal row of small square icons followed by one single-line white text label.
 * Icons are always inserted ahead of the label and counted in currentIconCount, so removeImages
 * can strip exactly that many leading children and leave the label in place. genarate must run
 * before setText, setTextSize or setTextGap, because it creates the label they use. Only the
 * one-argument constructor runs init; the other two leave the sizes and the colour at zero.
 */
package com.belnolia.LoudSpeakerKaraoke.customview.dzh;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belnolia.LoudSpeakerKaraoke.R;
import com.belnolia.LoudSpeakerKaraoke.customview.MKNetImageView;
import com.belnolia.LoudSpeakerKaraoke.widget.MKTextView;
import com.belnolia.utils.BitmapUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

public class RightTextView extends LinearLayout {

	private final String TAG = this.getClass().getSimpleName();
	private MKTextView textView;
	private Context m_Context;
	private int imageSize;
	private int textColor;
	private int textSize;
	private int currentIconCount;
	private int rightMarginValue;

	public RightTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		m_Context = context;

	}

	public RightTextView(Context context) {
		this(context,null,0);
		m_Context = context;
		// this(...) has already run the three-argument constructor; init then reads the sizes that
		// genarate and addImage use.
		init();
	}

	public RightTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		m_Context = context;
		
	}

	private void init() {
		textSize = (int) getResources().getDimension(R.dimen.px24);
		textColor = getResources().getColor(R.color.white);
		imageSize = (int) getResources().getDimension(R.dimen.px40);
		rightMarginValue = (int) getResources().getDimension(R.dimen.px5);
		this.setOrientation(HORIZONTAL);
		// Fills the parent in both directions; params passed by a parent's addView replace these.
		this.setLayoutParams(new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		this.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
	}

	public void genarate() {
		textView = new MKTextView(m_Context);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		textView.setTextColor(textColor);
		textView.setSingleLine(true);
		LinearLayout.LayoutParams tv_lp = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// The left margin spaces the label off the last icon.
		tv_lp.leftMargin = rightMarginValue;
		textView.setLayoutParams(tv_lp);
		addView(textView);
	}

	public void removeImages() {
		// Removes children 0 to currentIconCount-1, which are the icons because both addImage
		// overloads insert ahead of the label; with a count of 0 nothing is removed.
		removeViews(0, currentIconCount);
		currentIconCount = 0;
	}

	public void addImage(int resId) {
		MKNetImageView imageView = new MKNetImageView(m_Context);
		LinearLayout.LayoutParams iv_lp = new LinearLayout.LayoutParams(imageSize, imageSize);
		iv_lp.rightMargin = rightMarginValue;
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setImageResource(resId);
		imageView.setLayoutParams(iv_lp);
		// Inserting at currentIconCount keeps icons in the order added: after two calls the row is
		// icon1, icon2, label.
		addView(imageView, currentIconCount);
		currentIconCount++;
		this.invalidate();
	}
	
	public void setTextGap()
	{
		LinearLayout.LayoutParams tv_lp = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// Pushes the label right by one icon width plus the margin, as if an icon stood there;
		// with imageSize 40 and a margin of 5 the left margin is 45. This replaces the params set
		// in genarate.
		tv_lp.leftMargin = imageSize+rightMarginValue;
		textView.setLayoutParams(tv_lp);
	}

	public void addImage(String url,String md5,boolean isRound) {
		MKNetImageView imageView = new MKNetImageView(m_Context);
		LinearLayout.LayoutParams iv_lp = new LinearLayout.LayoutParams(imageSize, imageSize);
		iv_lp.rightMargin = rightMarginValue;
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		
		 Picasso.with(m_Context)
				 .load(url)
				 .transform(new Transformation() {
					
					@Override
					public String key() {
						// Picasso builds this key into its cache key, so images transformed here
						// are cached apart from plain loads of the same URL.
						return "round";
					}
					
					@Override
					public Bitmap transform(Bitmap bitmap) {
						return BitmapUtil.toRoundBitmap(bitmap);
					}
				}).into(imageView);
		
		imageView.setLayoutParams(iv_lp);
		// Unlike the resource overload, this inserts at index 0, so a later network icon appears
		// left of earlier ones; the count still grows, keeping removeImages in step.
		addView(imageView, 0);
		currentIconCount++;
		this.invalidate();
	}

	public void setText(String content) {
		// textView is null until genarate runs, so calling this first throws.
		textView.setText(content);
	}

	public void setTextSize(int textSize){
		textView.setTextSize(textSize);
	}
	public void setTextSize(int unit,int textSize){
		textView.setTextSize(unit,textSize);
	}
}

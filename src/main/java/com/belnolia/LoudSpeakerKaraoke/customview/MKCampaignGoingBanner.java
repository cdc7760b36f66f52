/*
 * A focusable campaign image that loads a RankItem's picture with Picasso, enlarges itself with a
 * yellow border while focused, and turns left and right D-pad presses into page requests. Two
 * optional listeners connect it to its container. One hears every focus change together with this
 * view; the other is asked to go to the next or previous page, but only when the matching flag has
 * been set. Key events are always passed on to the superclass after any page request.
 */
package com.belnolia.LoudSpeakerKaraoke.customview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.belnolia.LoudSpeakerKaraoke.R;
import com.belnolia.LoudSpeakerKaraoke.domain.RankItem;
import com.squareup.picasso.Picasso;

public class MKCampaignGoingBanner extends MKNetImageView {

	private Context m_Context;

	private String CATCH_PATH = null;

	private OnCampaignFocusChanged m_FocusChangeListener;
	private OnPageChange m_PageChangeListener;
	private RankItem m_RankItem;
	private boolean nextFlag;
	private boolean preFlag;

	public MKCampaignGoingBanner(Context context) {
		super(context);
		init(context);
	}

	public MKCampaignGoingBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MKCampaignGoingBanner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setFocusable(true);
		int padding = context.getResources().getDimensionPixelOffset(R.dimen.px2);
		// The padding leaves a margin where the border background set on focus shows around the
		// image.
		setPadding(padding, padding, padding, padding);
		setScaleType(ImageView.ScaleType.FIT_XY);
		m_Context = context;
	}

	public boolean isNextFlag() {
		return nextFlag;
	}

	public void setNextFlag(boolean nextFlag) {
		this.nextFlag = nextFlag;
	}

	public boolean isPreFlag() {
		return preFlag;
	}

	public void setPreFlag(boolean preFlag) {
		this.preFlag = preFlag;
	}

	public RankItem getM_RankItem() {
		return m_RankItem;
	}

	public void setM_RankItem(RankItem m_RankItem) {
		this.m_RankItem = m_RankItem;
		// A null or empty URL loads only the loading drawable; otherwise that drawable stands in
		// until the picture arrives.
		String picUrl = m_RankItem.getM_PicUrl();
		if(picUrl!=null && !"".equals(picUrl))
			Picasso.with(m_Context).load(m_RankItem.getM_PicUrl()).placeholder(R.drawable.campain_loading).into(this);
		else
			Picasso.with(m_Context).load(R.drawable.campain_loading).into(this);
	}
	
	public void setOnCampaignFocusChangedListener(OnCampaignFocusChanged m_Listener){
		this.m_FocusChangeListener = m_Listener;
	}
	
	public void setOnPageChangeListener(OnPageChange m_PageChangeListener){
		this.m_PageChangeListener = m_PageChangeListener;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {

			if(isNextFlag()){
				if(m_PageChangeListener != null){
					m_PageChangeListener.goToNext();
				}
			}

		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			if(isPreFlag()){
				if(m_PageChangeListener != null){
					m_PageChangeListener.goToPre();
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {

		ScaleAnimation animation = null;
		final int duration = 300;
		final float scaleValue = 1.2f;
		// Both branches animate around the view's centre over 300 ms, growing from 1.0 to 1.2 on
		// focus and shrinking back on loss; setFillAfter keeps the final scale instead of snapping
		// back.
		if (gainFocus) {
			setBackgroundResource(R.drawable.yellow_border_view);
			animation = new ScaleAnimation(1.0f, scaleValue, 1.0f, scaleValue, Animation.RELATIVE_TO_SELF ,0.5f, Animation.RELATIVE_TO_SELF,0.5f);
			animation.setDuration(duration);
			animation.setFillAfter(true);
			startAnimation(animation);
		} else {
			setBackgroundDrawable(null);
			animation = new ScaleAnimation(scaleValue, 1.0f, scaleValue, 1.0f ,Animation.RELATIVE_TO_SELF ,0.5f, Animation.RELATIVE_TO_SELF,0.5f);
			animation.setDuration(duration);
			animation.setFillAfter(true);
			startAnimation(animation);
		}
		// The listener is told before the superclass handles the focus change.
		if(m_FocusChangeListener != null){
			m_FocusChangeListener.doTask(gainFocus, this);
		}
		super.onFocusChanged(gainFocus ,direction ,previouslyFocusedRect);
	}
	
	/**
	 * Receives each focus change along with the view it happened on.
	 */
	public static interface OnCampaignFocusChanged{
		public void doTask(boolean hasFocus , MKCampaignGoingBanner view);
	}

	public static interface OnPageChange {
		public void goToNext();
		public void goToPre();
	}

}

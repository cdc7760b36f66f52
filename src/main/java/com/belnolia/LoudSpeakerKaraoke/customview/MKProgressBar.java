/*
 * Image view that plays a spinning loading animation from resources, starting as soon as it is
 * built; startLoading replays the same Animation object and stopLoading clears it.
 */
package com.belnolia.LoudSpeakerKaraoke.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.belnolia.LoudSpeakerKaraoke.R;
import com.belnolia.LoudSpeakerKaraoke.widget.MKImageView;

public class MKProgressBar extends MKImageView{
	
	Animation animation = null;

	/**
	 * Both other constructors lead here, so the animation starts at construction, before the view
	 * is attached.
	 */
	public MKProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		animation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
		this.startAnimation(animation);
	}

	public MKProgressBar(Context context) {
		this(context, null);
	}

	public MKProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public void startLoading(){
		if(animation != null){
			this.startAnimation(animation);
		}
	}
	 
	public void stopLoading(){
		this.clearAnimation();
	}

}

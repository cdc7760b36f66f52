/*
 * An MKButton whose background switches between a focus drawable and a default drawable each time
 * its focus changes; every constructor installs the same listener.
 */
package com.belnolia.LoudSpeakerKaraoke.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.belnolia.LoudSpeakerKaraoke.R;

public class MKFocusButton extends MKButton { 
	
	public MKFocusButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		RegisterFocusChange();
	}

	public MKFocusButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		RegisterFocusChange();
	}

	public MKFocusButton(Context context) {
		super(context);
		RegisterFocusChange();
	}
	
	/**
	 * This listener replaces any focus listener set earlier, and a later setOnFocusChangeListener
	 * call removes the background switch.
	 */
	private void RegisterFocusChange ()
	{
		setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
				{
					v.setBackgroundResource(R.drawable.mkbutton_focus_bg);
				}
				else
				{
					v.setBackgroundResource(R.drawable.mkbutton_default_bg);
				}
			}
		});
	}
	

}

/*
 * A Switch that keeps the last value passed to its own setChecked and reports it through
 * getChecked, next to the inherited checked state.
 */
package com.belnolia.LoudSpeakerKaraoke.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Switch;

public class MKSwitch extends Switch {
    private String TAG = "MKSwitch";
    private MKTextView offtext;
    private MKTextView ontext;
    private View convertView;
    private FrameLayout offlayout;
    private FrameLayout onlayout;
    private boolean m_setvalue;

    private String stron = "on";
    private String stroff ="off";
    
	public MKSwitch(Context context) {
		super(context);
	}
	
	public MKSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MKSwitch (Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
		
	/**
	 * Stores the value before calling the inherited setChecked, so getChecked matches it from then
	 * on.
	 */
	public void setChecked(boolean value) {
		m_setvalue = value;
		super.setChecked(value);
	}
	
	/**
	 * Returns false until the first setChecked call on this object.
	 */
	public boolean getChecked() {
		return m_setvalue;
	}
	
}

/*
 * A two-label on/off switch. init inflates a layout holding an on label and an off label, and
 * loads default on and off strings from resources. setTextOn and setTextOff replace those strings
 * and push them into the labels. setChecked records the state and moves the highlight background
 * to the label that matches it. getChecked only reports the last value given to setChecked, which
 * starts as false.
 */
package com.belnolia.LoudSpeakerKaraoke.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.belnolia.LoudSpeakerKaraoke.R;
import com.belnolia.LoudSpeakerKaraoke.widget.MKTextView;

public class MKCusSwitch extends LinearLayout{
	private MKTextView m_SwitchOn;
	private MKTextView m_SwitchOff;
	private String m_Stron;
	private String m_Stroff;
	private boolean m_Switch;
	
	public MKCusSwitch(Context context) {
		super(context);
		init(context);
	}
	
	public MKCusSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public MKCusSwitch(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    init(context);
	}
	
	private void init(Context context){
		// With this view as the root, the inflated children attach directly to this LinearLayout,
		// and bigView is this view itself.
		View bigView = LayoutInflater.from(context).inflate(R.layout.custom_switch, this);
		m_SwitchOn = (MKTextView)bigView.findViewById(R.id.m_switch_on);
		m_SwitchOff = (MKTextView)bigView.findViewById(R.id.m_switch_off);
		
		m_Stron = context.getResources().getString(R.string.switch_on);
		m_Stroff = context.getResources().getString(R.string.switch_off);

	}
	
	public void setTextOn(String value){
		m_Stron = value;
		if(m_SwitchOn!=null){
			m_SwitchOn.setText(m_Stron);
		}
	}
	
	public void setTextOff(String value){
		m_Stroff = value;
		if(m_SwitchOff!=null){
			m_SwitchOff.setText(m_Stroff);
		}
	}
	
	/**
	 * Only one label carries the highlight at a time, so the other label's background is cleared
	 * first. Both cases use the same switch_on drawable, and which label holds it shows the state.
	 */
	public void setChecked(boolean value){
		
		m_Switch = value;
		if(value){
			m_SwitchOff.setBackgroundDrawable(null);
			m_SwitchOn.setBackgroundResource(R.drawable.switch_on);
		}else{
			m_SwitchOn.setBackgroundDrawable(null);
			m_SwitchOff.setBackgroundResource(R.drawable.switch_on);
		}
	}
	
	public boolean getChecked(){
		return m_Switch;
	}
	
}

/*
 * An ImageView whose background shows whether it is checked. setConfirmIcon stores the checked and
 * unchecked resource ids, and setChecked applies one of them and records the state that getChecked
 * returns.
 */
package com.belnolia.LoudSpeakerKaraoke.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MKConfirm extends ImageView {
	private String TAG = "MKConfirm";
	private int m_confirm_on_id;
	private int m_confirm_off_id;
	private boolean m_setvalue = false;
	public MKConfirm(Context context) {
		super(context);
		m_confirm_off_id = 0;
	}
	
	public MKConfirm(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_confirm_off_id = 0;
	}

	public MKConfirm(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		m_confirm_off_id = 0;
	}
	
	public void setConfirmIcon(boolean value, int id)
	{
		if(value)
		{
			m_confirm_on_id = id;
		}
		else
		{
			m_confirm_off_id = id;
		}
	}
	
	/**
	 * Checking uses whatever on id was stored, 0 if none. When unchecking, an off id of 0, its
	 * starting value, clears the background instead of loading a resource.
	 */
	public void setChecked(boolean value)
	{
		m_setvalue = value;
		if(m_setvalue)
		{
			setBackgroundResource(m_confirm_on_id);
		}
		else
		{
			if(m_confirm_off_id == 0)
			{
				setBackgroundDrawable(null);
			}
			else
			{
				setBackgroundResource(m_confirm_off_id);
			}
		}
	}
	
	public boolean getChecked ()
	{
		return m_setvalue;
	}
}

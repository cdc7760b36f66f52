/*
 * A linear layout that switches its own background between the mkfocuslinearlayout2 focus and
 * default drawables as its focusable direct children gain or lose focus. If it has no children,
 * its own focus drives the background.
 */
package com.belnolia.LoudSpeakerKaraoke.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.belnolia.LoudSpeakerKaraoke.R;
import com.belnolia.utils.MKLog;

public class MKFocusLayout2 extends MKLinearLayout {
	
	private View mainview;
	private int m_firstflag = 0;
	
	public MKFocusLayout2(Context context) {
		super(context);
	}
	
	public MKFocusLayout2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public MKFocusLayout2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Listeners are attached on the first layout pass, once inflated children exist, and
	 * m_firstflag stops that from repeating; children added afterwards are not tracked.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		if(m_firstflag == 0)
		{
			RegisterFocusChangeInit ();
			m_firstflag = 1;
		}
	}
	
	private void RegisterFocusChange (View tview)
	{
		MKLog.w(null, "RegisterFocusChange tview = " + tview);
		tview.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
				{
					mainview.setBackgroundResource(R.drawable.mkfocuslinearlayout2_focus_bg);
				}
				else
				{
					mainview.setBackgroundResource(R.drawable.mkfocuslinearlayout2_default_bg);
				}
			}
		});
	}
	
	/**
	 * Each focusable direct child's existing focus listener is replaced by one that changes this
	 * layout's background, not the child's. Deeper descendants get no listener of their own.
	 */
	private void RegisterFocusChangeInit ()
	{
		mainview = this;
		int tcount = this.getChildCount();
		if(tcount == 0)
		{
			RegisterFocusChange (this);
		}
		else
		{
			for(int i = 0; i < tcount; ++i)
			{
				if(this.getChildAt(i).hasFocusable())
				{
					View tview = this.getChildAt(i);
					RegisterFocusChange (tview);
				}
			}
		}
	}
	

}

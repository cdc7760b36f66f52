/*
 * An ImageView that records whether its onDraw has run at least once since construction, and
 * isViewDrawed reports that flag so callers can tell whether the image has been drawn yet.
 */
package com.belnolia.LoudSpeakerKaraoke.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MKImageView extends ImageView {

	private boolean m_drawed = false;
    
	public MKImageView(Context context) {
		super(context);
		m_drawed = false;
	}

	public MKImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_drawed = false;
	}

	public MKImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		m_drawed = false;
	}
	
	@Override 
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		m_drawed = true;
	}
	
	public boolean isViewDrawed() {
		return m_drawed;
	}

}

/*
 * Plain View subclass that adds nothing, offering the three standard View constructors for code
 * and layout inflation.
 */
package com.belnolia.LoudSpeakerKaraoke.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MKView extends View {

	public MKView(Context context) {
		super(context);
	}
	
	public MKView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	 
	public MKView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}

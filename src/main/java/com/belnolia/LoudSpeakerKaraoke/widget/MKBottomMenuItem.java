/*
 * Bottom-menu button that adds nothing to MKButton; its constructors forward to the matching
 * parent constructors for use from code or XML layouts.
 */
package com.belnolia.LoudSpeakerKaraoke.widget;

import android.content.Context;
import android.util.AttributeSet;

public class MKBottomMenuItem extends MKButton{

	public MKBottomMenuItem(Context context) {
		super(context);
	}

	public MKBottomMenuItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MKBottomMenuItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}

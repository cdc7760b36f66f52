/*
 * A RelativeLayout subclass with only the three standard view constructors, each passing its
 * arguments unchanged to the matching super constructor.
 */
package com.belnolia.LoudSpeakerKaraoke.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MKRelativeLayout extends RelativeLayout {

	public MKRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MKRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MKRelativeLayout(Context context) {
		super(context);
	}

}

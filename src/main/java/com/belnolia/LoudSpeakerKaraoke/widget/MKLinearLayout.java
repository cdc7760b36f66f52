/*
 * A LinearLayout with no added behaviour. Its three constructors pass their arguments straight to
 * LinearLayout, so it can be inflated from XML or built in code.
 */
package com.belnolia.LoudSpeakerKaraoke.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MKLinearLayout extends LinearLayout {

	public MKLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MKLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MKLinearLayout(Context context) {
		super(context);
	}

}

/*
 * Button subclass with no extra behaviour; its constructors pass context, XML attributes and
 * default style straight to Button, so it works from code or layouts.
 */
package com.belnolia.LoudSpeakerKaraoke.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class MKButton extends Button {
	public MKButton(Context context) {
		super(context);
	}

	public MKButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MKButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}

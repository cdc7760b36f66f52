package com.belnolia.LoudSpeakerKaraoke.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Plain ImageButton subclass; each constructor only forwards its arguments to the superclass.
 */
public class MKImageButton extends ImageButton {
	public MKImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MKImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MKImageButton(Context context) {
		super(context);
	}

}

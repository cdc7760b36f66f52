package com.belnolia.LoudSpeakerKaraoke.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Plain EditText subclass; each constructor only forwards its arguments to the superclass.
 */
public class MKEditText extends EditText {
	public MKEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MKEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MKEditText(Context context) {
		super(context);
	}

}

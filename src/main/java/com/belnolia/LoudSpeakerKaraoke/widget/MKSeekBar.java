/*
 * A SeekBar subclass with only the three standard view constructors, each passing its arguments
 * unchanged to the matching super constructor.
 */
package com.belnolia.LoudSpeakerKaraoke.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class MKSeekBar extends SeekBar {
	public MKSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MKSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MKSeekBar(Context context) {
		super(context);
	}

}

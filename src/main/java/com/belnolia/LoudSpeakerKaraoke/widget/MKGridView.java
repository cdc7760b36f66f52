/*
 * A GridView subclass that only forwards the three standard view constructors, so it acts as a
 * plain GridView that layouts can name.
 */
package com.belnolia.LoudSpeakerKaraoke.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MKGridView extends GridView {

	public MKGridView(Context context) {
		super(context);
	}

	public MKGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MKGridView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

}

/*
 * A ListView with no added behaviour. Its three constructors hand their arguments directly to
 * ListView, so it works from layout XML or in code.
 */
package com.belnolia.LoudSpeakerKaraoke.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MKListView extends ListView {

	public MKListView(Context context) {
		super(context);
	}
	public MKListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public MKListView(final Context context, final AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
       
    }

}

/*
 * A grid view that swallows every D-pad down press, so that key never moves focus within or out of
 * the grid; all other keys, and the key-up events, reach the parent class.
 */
package com.belnolia.LoudSpeakerKaraoke.customview.dzh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.belnolia.LoudSpeakerKaraoke.widget.MKGridView;

public class ShieldDownKeyGridView extends MKGridView {

	public ShieldDownKeyGridView(Context context) {
		super(context);
	}

	public ShieldDownKeyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShieldDownKeyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_DPAD_DOWN:
				return true;
			}
		}

		return super.dispatchKeyEvent(event);
	}

}

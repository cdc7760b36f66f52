/*
 * A list view that swallows D-pad right presses while the position recorded through
 * setLastSelectedPosition equals 8, and passes every other key to its parent class unchanged.
 */
package com.belnolia.LoudSpeakerKaraoke.customview.dzh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.belnolia.LoudSpeakerKaraoke.customview.MKFocusLastPositionListView;

public class SettingsLeftListView extends MKFocusLastPositionListView {

	public SettingsLeftListView(Context context) {
		super(context);
	}

	public SettingsLeftListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SettingsLeftListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				// Returning true marks the press as handled, so focus cannot move right from that
				// item; key-up events and other positions go on to super.
				if (lastSelectedPosition == 8) {
					return true;
				}
				break;
			default:
				break;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Set only by callers; nothing in this class updates it from the list's own selection, so
	 * whoever tracks the selection must keep it in step.
	 */
	private int lastSelectedPosition;

	public int getLastSelectedPosition() {
		return lastSelectedPosition;
	}

	public void setLastSelectedPosition(int lastSelectedPosition) {
		this.lastSelectedPosition = lastSelectedPosition;
	}

}

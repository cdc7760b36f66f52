/*
 * A list view that filters D-pad right and down presses using a position the caller records
 * through setLastSelectedPosition. Right is swallowed in every case but one: when right-key paging
 * is off (setRightKey(false)) and the last item is recorded, the press is reported unhandled and
 * does not reach the parent list. Down is swallowed on the last item. Those checks call
 * getAdapter().getCount(), so an adapter must be set before down presses arrive, and before right
 * presses while rightKey is false.
 */
package com.belnolia.LoudSpeakerKaraoke.customview.dzh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;

import com.belnolia.LoudSpeakerKaraoke.customview.MKFocusLastPositionListView;

public class ShieldRightKeyListView extends MKFocusLastPositionListView {

	private final String TAG="ShiftRightKeyListView";
	public ShieldRightKeyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ShieldRightKeyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShieldRightKeyListView(Context context) {
		super(context);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				//使用上下键翻页，且当前焦点在最后一项
				if (!rightKey && lastSelectedPosition == this.getAdapter().getCount() - 1) {
					// Returning false skips super as well, so the list does not move and the press
					// goes back up the dispatch chain to an enclosing view or the activity; e.g.
					// with 10 items and position 9 recorded, right returns false.
					return false;
				}
				return true;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				Log.e(TAG, "KEYCODE_DPAD_DOWN-11111111");
				// With 10 items, position 9 blocks down; any other position falls through to
				// super.
				if (lastSelectedPosition == this.getAdapter().getCount() - 1) {
					Log.e(TAG, "KEYCODE_DPAD_DOWN-lastSelectedPosition:"+lastSelectedPosition+"  getAdapter().getCount()-1 :"+(this.getAdapter().getCount() - 1));
					return true;
				}
				break;
			default:
				break;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	private int lastSelectedPosition;
	/**
	 * Only stored and returned; the key handling uses the adapter count instead.
	 */
	private int totalSize;
	private boolean rightKey=true;//默认使用右键翻页
	
	public void setRightKey(boolean flag){
		this.rightKey=flag;
	}

	public int getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(int totalSize) {
		this.totalSize = totalSize;
	}

	public int getLastSelectedPosition() {
		return lastSelectedPosition;
	}

	public void setLastSelectedPosition(int lastSelectedPosition) {
		this.lastSelectedPosition = lastSelectedPosition;
	}

}

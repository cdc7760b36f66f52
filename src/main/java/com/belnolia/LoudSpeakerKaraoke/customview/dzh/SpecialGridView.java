/*
 * A grid view that asks a listener to turn pages when D-pad up or down is pressed on an edge row,
 * treating each 12 items as one page. The position it tests is whatever the caller last stored
 * with setSelectedPosition. After notifying the listener, it moves the selection 12 ahead and
 * then, on a later pass of this thread's message loop, back to the stored position. The key is
 * then still handed to the parent class.
 */
package com.belnolia.LoudSpeakerKaraoke.customview.dzh;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;

import com.belnolia.LoudSpeakerKaraoke.widget.MKGridView;

public class SpecialGridView extends MKGridView {
	private OnTurnPageListener onTurnPageListener;
	private Context context;
	public SpecialGridView(Context context) {
		super(context);
		this.context = context;
	}

	public SpecialGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public SpecialGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public interface OnTurnPageListener {
		public void turnNextPage();

		public void turnPrePage();
	}

	private int selectedPosition;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				Log.i("SpecialListView", "onKeyDown:selectedPosition:" + selectedPosition);

				// The remainder of a non-negative position is at most 11, so this tests for 8 to
				// 11, the last four places of a page. E.g. 21 % 12 = 9 matches: the selection goes
				// to 33, then back to 21. A negative position gives a negative remainder and never
				// matches.
				if (selectedPosition % 12 <= 11 && selectedPosition % 12 >= 8) {
					Log.i("SpecialListView", "DOWN selectedPosition:" + selectedPosition);
					if (onTurnPageListener != null) {
						onTurnPageListener.turnNextPage();
					}

					this.setSelection(selectedPosition + 12);
					// The runnable reads the field when it runs, not now, so a setSelectedPosition
					// call in between changes where the selection returns to.
					new Handler().post(new Runnable() {
						
						@Override
						public void run() {
							SpecialGridView.this.setSelection(selectedPosition);
						}
					});
				}
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
				// Remainders 0 to 3 are the first four places of a page; e.g. 14 % 12 = 2 matches,
				// and the selection is again moved to 26 before being posted back to 14.
				if (selectedPosition % 12 >= 0 && selectedPosition % 12 <= 3) {
					Log.i("SpecialListView", "UP selectedPosition:" + selectedPosition);
					if (onTurnPageListener != null) {
						onTurnPageListener.turnPrePage();
					}
					this.setSelection(selectedPosition + 12);
					new Handler().post(new Runnable() {
						
						@Override
						public void run() {
							SpecialGridView.this.setSelection(selectedPosition);
						}
					});
					
				}
			}
		}
		// Runs in every case, so the grid's own handling of the key follows the page-turn steps
		// above.
		return super.onKeyDown(keyCode, event);
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	public void setOnTurnPageListener(OnTurnPageListener onTurnPageListener) {
		this.onTurnPageListener = onTurnPageListener;
	}

}

package com.belnolia.LoudSpeakerKaraoke.customview;

import android.content.Context;
import android.graphics.Rect;
import android.view.KeyEvent;

import com.belnolia.LoudSpeakerKaraoke.widget.MKGridView;

/**
 * Grid that remembers its last selected position and selects it again when focus comes back,
 * instead of the cell nearest to the view focus came from.
 */
public class MKFocusLastPostionGridView extends MKGridView {

	private int m_LastPosition = INVALID_POSITION;

	public MKFocusLastPostionGridView(Context context) {
		super(context);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = super.dispatchKeyEvent(event);
		// Only keys that keep focus in the grid move the remembered position.
		if (hasFocus() && getSelectedItemPosition() != INVALID_POSITION) {
			m_LastPosition = getSelectedItemPosition();
		}
		return handled;
	}

	@Override
	public void setSelection(int position) {
		super.setSelection(position);
		m_LastPosition = position;
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		if (gainFocus && m_LastPosition != INVALID_POSITION && getAdapter() != null
				&& m_LastPosition < getAdapter().getCount()) {
			setSelection(m_LastPosition);
		}
	}
}

package com.belnolia.LoudSpeakerKaraoke.customview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.belnolia.LoudSpeakerKaraoke.widget.MKListView;

/**
 * List that remembers its last selected position and selects it again when focus comes back,
 * instead of the row nearest to the view focus came from.
 */
public class MKFocusLastPositionListView extends MKListView {

	private int m_LastPosition = INVALID_POSITION;

	public MKFocusLastPositionListView(Context context) {
		super(context);
	}

	public MKFocusLastPositionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MKFocusLastPositionListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = super.dispatchKeyEvent(event);
		// Only keys that keep focus in the list move the remembered position; the key that takes
		// focus away leaves it where it was.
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

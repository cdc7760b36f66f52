/*
 * Callbacks that MKSettingLeftAdapter forwards from its list events, each carrying the adapter's
 * tag; the adapter ignores the boolean returned by onItemLongClick.
 */
package com.belnolia.LoudSpeakerKaraoke.widget;

import android.view.View;
import android.widget.AdapterView;

public interface MKSettingLeftAdapterListener {
	boolean onItemLongClick(String tag, AdapterView<?> parent, View v, int position, long id);

	void onItemSelected(String tag, AdapterView<?> parent, View v, int position, long id);

	void onNothingSelected(String tag, AdapterView<?> parent);

	void onItemClick(String tag, AdapterView<?> parent, View v, int position, long id);

	void onFocusChange(String tag, View v, boolean hasFocus);
}

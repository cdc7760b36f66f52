/*
 * Callbacks an MKSettingRightAdapter forwards, each carrying the adapter's tag so one listener can
 * tell several lists apart.
 */
package com.belnolia.LoudSpeakerKaraoke.widget;

import android.view.View;
import android.widget.AdapterView;

public interface MKSettingRightAdapterListener {
	public void onItemSelected(String tag, AdapterView<?> arg0, View arg1, int arg2, long arg3);
	public void onNothingSelected(String tag, AdapterView<?> arg0);
	/**
	 * The adapter ignores the returned value.
	 */
	public boolean onItemLongClick(String tag, AdapterView<?> parent, View view,int position, long id);
	public void onItemClick(String tag, AdapterView<?> parent, View view, int position, long id); 
	public void onFocusChange(String tag, View view, boolean hasFocus);
}

/*
 * A Dialog subclass that adds no behavior. The constructor that takes a View ignores it and uses
 * the default theme, so callers still call setContentView.
 */
package com.belnolia.LoudSpeakerKaraoke.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class MKDialog extends Dialog {
	
	public MKDialog(Context context, View view) {
		super(context);
	}

	public MKDialog(Context context, int theme) {
		super(context, theme);
	}

	protected MKDialog(Context context, boolean flag,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, flag, cancelListener);
	}
	

}

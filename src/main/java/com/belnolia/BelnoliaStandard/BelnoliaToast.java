/*
 * Builds a toast whose view is the multaktoast layout, with the text placed in its text0 view and
 * the layout background made partly transparent (alpha 100 out of 255). Callers use the static
 * makeText, and the subclass constructor only forwards the context to Toast.
 */
package com.belnolia.BelnoliaStandard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belnolia.LoudSpeakerKaraoke.R;

public class BelnoliaToast extends Toast {

	public BelnoliaToast(Context context) {
		super(context);
	}

	/**
	 * Returns a plain Toast with the custom layout; this method never creates a BelnoliaToast
	 * instance.
	 */
	public static Toast makeText(Context context, CharSequence text, int duration) {
		Toast result = new Toast(context);

		LayoutInflater inflate = (LayoutInflater) 
				context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflate.inflate(R.layout.multaktoast, null);
		v.getBackground().setAlpha(100);
		TextView tv = (TextView)v.findViewById(R.id.text0);
		tv.setText(text);
		result.setView(v);
		result.setDuration(duration);
		
		return result;
	}

}

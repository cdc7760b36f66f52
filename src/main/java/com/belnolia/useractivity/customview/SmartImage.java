/*
 * Declares one way for a source to produce a Bitmap given a Context.
 */
package com.belnolia.useractivity.customview;

import android.content.Context;
import android.graphics.Bitmap;

public interface SmartImage {
	public Bitmap getBitmap(Context context);
}

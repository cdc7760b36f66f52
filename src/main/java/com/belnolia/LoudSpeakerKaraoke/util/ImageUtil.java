/*
 * Android image helpers that decode a raw resource to a Bitmap and wrap a Bitmap as a Drawable.
 */
package com.belnolia.LoudSpeakerKaraoke.util;

import java.io.InputStream;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class ImageUtil {

	/** Decodes a bitmap resource without density scaling; no resource (id 0) gives null. */
	public static Bitmap readBitmapFromNativ(Context context, int resId) {
		// Resource id 0 is never valid, so no lookup is tried.
		if (resId == 0) {
			return null;
		}
		InputStream in = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			try {
				// A close failure is ignored, so the decoded bitmap is still returned.
				in.close();
			} catch (Exception e) {
			}
		}
	}

	public static Drawable bitmap2Drawable(Bitmap bitmap) {
		return new BitmapDrawable(bitmap);
	}
}

/*
 * An image view that, after its normal drawing, draws its bitmap a second time with a dark grey
 * shadow layer. If the drawable is not a BitmapDrawable, only the normal drawing happens.
 */
package com.belnolia.LoudSpeakerKaraoke.customview.dzh;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;

import com.belnolia.LoudSpeakerKaraoke.widget.MKImageView;

public class ShadowImageView extends MKImageView {

	private final String TAG = "ShadowImageView";
	Paint paint;
	Paint vPaint;
	Paint paint4;
	int width;
	int height;
	Bitmap bitmap;

	public ShadowImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ShadowImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ShadowImageView(Context context) {
		super(context);
		init();
	}

	private void init() {
		vPaint = new Paint();
		paint4 = new Paint();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		width = getMeasuredWidth();
		height = getMeasuredHeight();
		// The bitmap is taken from the drawable only while the field is still null, so after the
		// first BitmapDrawable this view keeps drawing that same bitmap.
		if (bitmap == null && getDrawable() instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) getDrawable()).getBitmap();
		}
		if (bitmap == null) {
			return;
		}
		Log.i(TAG, "width:" + width + " height:" + height);
		// The shadow has radius 5, is offset 8 right and 7 down, and is dark grey; the bitmap is
		// drawn with its left edge at 0 and its top at the measured width.
		paint4.setShadowLayer(5, 8, 7, Color.DKGRAY);
		canvas.drawBitmap(bitmap, 0, width, paint4);
	}

}

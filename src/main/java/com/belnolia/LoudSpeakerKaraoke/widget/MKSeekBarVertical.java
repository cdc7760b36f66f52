package com.belnolia.LoudSpeakerKaraoke.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.KeyEvent;

/**
 * SeekBar standing upright: minimum at the bottom, maximum at the top. The bar is laid out and
 * drawn as a horizontal one with width and height swapped and the canvas turned by -90 degrees.
 * Up and down change the progress; left and right are left to focus navigation.
 */
public class MKSeekBarVertical extends MKSeekBar {
	public MKSeekBarVertical(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MKSeekBarVertical(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MKSeekBarVertical(Context context) {
		super(context);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		canvas.rotate(-90);
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	/**
	 * The superclass places the thumb for a horizontal bar of getWidth(), so the thumb and track
	 * are placed again with the swapped size.
	 */
	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (isEnabled()) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
				setProgress(getProgress() + getKeyProgressIncrement());
				return true;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				setProgress(getProgress() - getKeyProgressIncrement());
				return true;
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				return false;
			default:
				break;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}

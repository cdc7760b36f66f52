package com.belnolia.LoudSpeakerKaraoke;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * GL surface that KaraokeRenderer draws the lyric and staff layer on. It uses an OpenGL ES 2
 * context and a translucent surface, so the video underneath stays visible.
 */
public class KaraokeView extends GLSurfaceView {

	public KaraokeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	// Must run before setRenderer.
	private void init() {
		setEGLContextClientVersion(2);
		setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
	}
}

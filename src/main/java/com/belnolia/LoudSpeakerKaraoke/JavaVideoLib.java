package com.belnolia.LoudSpeakerKaraoke;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

/**
 * Java-side video output of the native player: the view the video goes to and the listener told
 * about playback errors. Both are cleared by passing null.
 */
public class JavaVideoLib {

	public static Context m_Context;
	public static SurfaceHolder m_SurfaceHolder;
	public static MediaPlayer.OnErrorListener m_OnErrListener;

	public static void setView(Context context, SurfaceHolder holder) {
		m_Context = context;
		m_SurfaceHolder = holder;
	}

	public static void setOnErrListener(MediaPlayer.OnErrorListener listener) {
		m_OnErrListener = listener;
	}
}

package com.belnolia.LoudSpeakerKaraoke;

import android.view.Surface;
import android.view.SurfaceHolder;

import com.belnolia.LoudSpeakerKaraoke.listenter.MyListener;

/**
 * Surface the native media decoder renders to, and the listener told when the decoder stops
 * (MyListener.MSG_ID_MEDIACODEC_STOP). Both are cleared by passing null.
 */
public class MediaPlayerLib {

	public static MyListener myListener;
	public static Surface m_Surface;
	public static SurfaceHolder m_SurfaceHolder;

	public static void SetMediaSurface(Surface surface, SurfaceHolder holder) {
		m_Surface = surface;
		m_SurfaceHolder = holder;
	}
}

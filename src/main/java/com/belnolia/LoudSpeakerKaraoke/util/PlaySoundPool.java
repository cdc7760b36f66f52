package com.belnolia.LoudSpeakerKaraoke.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import com.belnolia.LoudSpeakerKaraoke.R;

/**
 * Plays the short focus sound of the home page. The clip is loaded once, when the instance is
 * made.
 */
public class PlaySoundPool {
	private static PlaySoundPool m_Instance = null;
	private SoundPool m_SoundPool;
	private int m_SoundId;
	private boolean m_Loaded = false;

	public static synchronized PlaySoundPool getInstance(Context context) {
		if (m_Instance == null) {
			m_Instance = new PlaySoundPool(context.getApplicationContext());
		}
		return m_Instance;
	}

	private PlaySoundPool(Context context) {
		AudioAttributes attributes = new AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
				.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
				.build();
		m_SoundPool = new SoundPool.Builder().setMaxStreams(2).setAudioAttributes(attributes).build();
		m_SoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				m_Loaded = (status == 0);
			}
		});
		m_SoundId = m_SoundPool.load(context, R.raw.km1, 1);
	}

	/** Does nothing until the clip has loaded. */
	public void playSound() {
		if (m_Loaded) {
			m_SoundPool.play(m_SoundId, 1.0f, 1.0f, 1, 0, 1.0f);
		}
	}

	/** Frees the pool; the next getInstance makes a new one. */
	public void release() {
		synchronized (PlaySoundPool.class) {
			m_SoundPool.release();
			if (m_Instance == this) {
				m_Instance = null;
			}
		}
	}
}

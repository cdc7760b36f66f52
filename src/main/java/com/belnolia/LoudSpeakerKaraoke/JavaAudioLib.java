package com.belnolia.LoudSpeakerKaraoke;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

/**
 * Java-side audio input and output of the native player: one 16-bit PCM AudioRecord (microphone)
 * and one AudioTrack (music stream). The rates and channel counts last asked for are kept in the
 * static fields, which MKPlayer hands to the native side.
 */
public class JavaAudioLib {

	public static int m_DefaultSampleRate = 44100;

	public static int m_InSampleRate = m_DefaultSampleRate;
	public static int m_InChannels = 1;
	public static int m_OutSampleRate = m_DefaultSampleRate;
	public static int m_OutChannels = 2;

	public static AudioRecord m_AudioRecord;
	public static AudioTrack m_AudioTrack;

	/**
	 * Replaces the current record with a started one. A device without a microphone reports no
	 * buffer size and is left without a record.
	 */
	public static void initAudioRecord(int channels, int sampleRate) {
		deinitAudioRecord();
		m_InChannels = channels;
		m_InSampleRate = sampleRate;
		int config = (channels == 1) ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
		int size = AudioRecord.getMinBufferSize(sampleRate, config, AudioFormat.ENCODING_PCM_16BIT);
		if (size <= 0) {
			return;
		}
		m_AudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, config,
				AudioFormat.ENCODING_PCM_16BIT, size * 2);
		if (m_AudioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
			m_AudioRecord.startRecording();
		}
	}

	/**
	 * Replaces the current track with a playing one.
	 */
	public static void initAudioTrack(int channels, int sampleRate) {
		deinitAudioTrack();
		m_OutChannels = channels;
		m_OutSampleRate = sampleRate;
		int config = (channels == 1) ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
		int size = AudioTrack.getMinBufferSize(sampleRate, config, AudioFormat.ENCODING_PCM_16BIT);
		if (size <= 0) {
			return;
		}
		m_AudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, config,
				AudioFormat.ENCODING_PCM_16BIT, size * 2, AudioTrack.MODE_STREAM);
		if (m_AudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
			m_AudioTrack.play();
		}
	}

	// release() also stops a running record or track.
	public static void deinitAudioRecord() {
		if (m_AudioRecord != null) {
			m_AudioRecord.release();
			m_AudioRecord = null;
		}
	}

	public static void deinitAudioTrack() {
		if (m_AudioTrack != null) {
			m_AudioTrack.release();
			m_AudioTrack = null;
		}
	}
}

/*
 * Voice-message widget that shows a duration label and an icon that animates while the message
 * plays. startPlaying puts the voice_playing animation on the icon and starts it. stopPlaying
 * stops the animation and restores a static icon. Both methods update the public m_Status, and
 * nothing here sets Pause.
 */
package com.belnolia.LoudSpeakerKaraoke.customview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.belnolia.LoudSpeakerKaraoke.R;
import com.belnolia.LoudSpeakerKaraoke.widget.MKImageView;
import com.belnolia.LoudSpeakerKaraoke.widget.MKTextView;

public class MKVoiceRecord extends LinearLayout {
	private MKImageView m_VoiceIcon;

	private MKTextView m_VoiceText;

	private AnimationDrawable m_AnimationDrawable; // 播放动画

	/**
	 * Public and read directly by callers; only startPlaying and stopPlaying change it.
	 */
	public RecordStatus m_Status = RecordStatus.Stop;

	public enum RecordStatus {
		Playing, // 正在播放
		Pause, // 暂停播放
		Stop, // 停止播放

	};

	public MKVoiceRecord(Context context) {
		super(context);
		init(context);
	}

	public MKVoiceRecord(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MKVoiceRecord(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.setFocusable(true);
		LinearLayout bigView = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.mkview_voice_record, this);
		m_VoiceIcon = (MKImageView) bigView.findViewById(R.id.voice_icon);
		m_VoiceText = (MKTextView) bigView.findViewById(R.id.voice_text);

		// Loaded once per view and reused by every startPlaying call.
		m_AnimationDrawable = (AnimationDrawable) context.getResources()
				.getDrawable(R.drawable.voice_playing);
	}

	/**
	 * 设置语音时长
	 * @param lenth 秒数
	 */
	public void setVoiceLenth(int lenth) {
		// Seconds followed by an apostrophe, e.g. 15 shows as "15'".
		m_VoiceText.setText(new StringBuilder().append(lenth).append("'")
				.toString());
	}

	/**
	 * 开始播放录音
	 */
	public void startPlaying() {
		m_Status = RecordStatus.Playing;
		m_VoiceIcon.setImageDrawable(m_AnimationDrawable);
		m_AnimationDrawable.start();
	}

	/**
	 * 停止播放录音
	 */
	public void stopPlaying() {
		m_Status = RecordStatus.Stop;
		// The animation is stopped before the icon is replaced, so the view ends on the static
		// voice_record3 image.
		m_AnimationDrawable.stop();
		m_VoiceIcon.setImageResource(R.drawable.voice_record3);
	}
}

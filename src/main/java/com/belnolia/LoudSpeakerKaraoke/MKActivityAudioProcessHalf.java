/*
 * Shows a fixed-size centered dialog window with a seekbar that sets audio latency. The bar is
 * filled from IMKConfigInterface.getAudioLantecy on create and again on each resume. Every
 * progress change is passed straight to MKPlayer.setLatency.
 */
package com.belnolia.LoudSpeakerKaraoke;

import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.belnolia.LoudSpeakerKaraoke.module.MKPlayer;
import com.belnolia.LoudSpeakerKaraoke.widget.MKActivity;
import com.belnolia.LoudSpeakerKaraoke.widget.MKSeekBar;
import com.belnolia.utils.MKLog;

public class MKActivityAudioProcessHalf extends MKActivity{
	protected static final String TAG = "MKActivityAudioProcessHalf";
	private MKSeekBar m_audioprocess;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mkactivity_audioprocess_half);
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Width and height come from dimension resources. They take effect only when setAttributes
		// applies the edited params.
		lp.width = (int)getResources().getDimension(R.dimen.px968);
		dialogWindow.setGravity(Gravity.CENTER);
		lp.height = (int)getResources().getDimension(R.dimen.px286);
		dialogWindow.setAttributes(lp);
		dialogWindow.setBackgroundDrawableResource(R.drawable.halfform_default_bg);
		
		m_audioprocess = (MKSeekBar)findViewById(R.id.audioprocess_seekbar);
		m_audioprocess.setMax(1000);
		// Set before the listener is attached, so this initial value does not call setLatency.
		m_audioprocess.setProgress(IMKConfigInterface.getAudioLantecy());
		m_audioprocess.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				MKLog.debug("value = " + progress);
				// Runs for programmatic changes too, not just user drags, since fromUser is not
				// checked.
				MKPlayer.setLatency(progress);
			}
		});
		m_audioprocess.setFocusable(true);
		// Focus lets the bar take key input without a touch first.
		m_audioprocess.requestFocus();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		int value = IMKConfigInterface.getAudioLantecy();
		MKLog.debug("onResume m_audioprocess value = " + value);
		// The listener is attached by now, so a stored value that differs from the current
		// progress also reaches setLatency.
		m_audioprocess.setProgress(value);
	}
}

/*
 * Wraps a speech recognizer as a lazily created singleton. startListening stores the caller's
 * listener in a static field, clears the accumulated text, applies the recognizer parameters and
 * starts a session. The recognizer's callbacks then forward begin-of-speech, volume, final text
 * and errors to that listener. The caller feeds audio through writeAudio, and stopListening and
 * cancel pass straight to the recognizer.
 */
package com.belnolia.LoudSpeakerKaraoke.module;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

/**
 * 迷你语音识别
 * 
 */
public class MKMiniSpeech {
	private static String TAG = "MKIflytek";
	// 语音听写对象
	private SpeechRecognizer mIat;
	/**
	 * Collects the parsed text from every onResult call of the current session; startListening
	 * resets it so one session's text never leaks into the next.
	 */
	private String m_Result = "";
	/**
	 * Static and replaced on each startListening, so callbacks from an earlier session are
	 * delivered to the most recently supplied listener.
	 */
	private static MKIflytek.VoiceSearchListener voiceSearchListenerListener = null;
	private static MKMiniSpeech m_MKIflytek = null;

	/**
	 * 初始化监听。
	 */
	private InitListener mInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
			Log.i(TAG, "SpeechRecognizer init() code = " + code);
			if (code != 0) {
				MyLog.e(TAG, "初始化失败,错误码：" + code);
			}
		}
	};

	private MKMiniSpeech(Context context) {
		MyLog.i(TAG, "MKIflytek 执行构造方法");
		// 初始化识别无UI识别对象
		// 使用SpeechRecognizer对象，可根据回调消息自定义界面；
		mIat = SpeechRecognizer.createRecognizer(context, mInitListener);
	}

	/**
	 * 单例
	 */
	public static MKMiniSpeech getInstance(Context context) {
		MyLog.i(TAG, "getInstance");
		if (m_MKIflytek == null) {
			m_MKIflytek = new MKMiniSpeech(context);
		}
		return m_MKIflytek;
	}

	public void startListening(final MKIflytek.VoiceSearchListener voiceSearchListener) {
		voiceSearchListenerListener = voiceSearchListener;
		// Cleared before starting so the final result holds only this session's partial texts.
		m_Result = "";
		// Parameters are applied before every start so each session runs with the same settings.
		setParam();
		// 开始监听
		final int ret = mIat.startListening(recognizerListener);
		// A nonzero code means the session did not start, so the failure goes straight to the
		// listener instead of through recognizerListener.onError.
		if (ret != 0) {
			// 听写失败,错误码：ret
			MyLog.e(TAG, "start:听写失败,错误码：" + ret);
			if (voiceSearchListenerListener != null) {
				voiceSearchListenerListener.onError("听写失败,错误码：" + ret);
			}
		} else {
			// 听写开始
			MyLog.i(TAG, "开始录音");
		}
	}

	/**
	 * 听写监听器。
	 */
	private RecognizerListener recognizerListener = new RecognizerListener() {

		@Override
		public void onBeginOfSpeech() {
			// 此回调表示：sdk内部录音机已经准备好了，用户可以开始语音输入
			MyLog.i(TAG, "onBeginOfSpeech");
			if (voiceSearchListenerListener != null) {
				voiceSearchListenerListener.onBeginOfSpeech();
			}
		}

		@Override
		public void onEndOfSpeech() {
			// 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入
			MyLog.i(TAG, "onEndOfSpeech");
		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			// Partial results are appended as they arrive, e.g. "你好" then "世界" gives "你好世界", which
			// is trimmed and delivered only when isLast is true.
			String text = JsonParser.parseIatResult(results.getResultString());
			m_Result += text;
			if (isLast) {
				// 获取最终的听写结果
				if (voiceSearchListenerListener != null) {
					voiceSearchListenerListener.onEndOfSpeech(m_Result.trim());
				}
				MyLog.i(TAG, "onResult：" + m_Result);
			}
		}

		@Override
		public void onVolumeChanged(int volume) {
			MyLog.i(TAG, "onVolumeChanged，volume：" + volume);
			if (voiceSearchListenerListener != null) {
				voiceSearchListenerListener.onVolumeChanged(volume);
			}
		}

		@Override
		public void onError(SpeechError error) {
			MyLog.e(TAG, "recognizerListener:onError() " + error.getPlainDescription(true));
			if (voiceSearchListenerListener != null) {
				voiceSearchListenerListener.onError(error.getPlainDescription(true));
			}
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};

	public void stopListening() {
		mIat.stopListening();
	}

	public void cancel() {
		mIat.cancel();
	}
	
	/**
	 * Passes size bytes of mArr starting at offset to the recognizer.
	 */
	public void writeAudio(final byte[] mArr, final int offset, final int size) {
		if (mIat != null) {
			mIat.writeAudio(mArr, offset, size);
		}
	}
	/**
	 * 参数设置
	 */
	private void setParam() {
		// 设置听写引擎
		mIat.setParameter("domain", "iat");
		// 设置语言
		mIat.setParameter("language", "zh_cn");

		// 音频由 writeAudio 写入
		mIat.setParameter("audio_source", "-1");
		// 返回结果无标点
		mIat.setParameter("asr_ptt", "0");
	}

}

/*
 * Wraps the SDK's SpeechRecognizer as a process-wide singleton for Mandarin dictation from audio
 * the caller supplies. getInstance builds it once with the first Context given. start stores a
 * VoiceSearchListener, clears the accumulated text, applies setParam and begins listening. The
 * caller then pushes audio through writeAudio, because the audio source is set to external input.
 * recognizerListener appends each partial result to m_Result and forwards begin, volume, error and
 * the final trimmed text to the stored listener.
 */
package com.belnolia.LoudSpeakerKaraoke.module;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

public class MKIflytek {
    private static MKIflytek m_MKIflytek;
    private SpeechRecognizer mIat;// 语音听写对象
    private static String TAG = "MKIflytek";
    private String m_Result = "";
    private String m_RecordPath = null;
    public interface VoiceSearchListener{
        void onBeginOfSpeech();
        void onEndOfSpeech(String result);
        void onVolumeChanged(int volume);
        void onError(String error);
    }
    /**
     * Static, so each start call replaces the previous listener for the whole process; every
     * callback checks it for null.
     */
    private static VoiceSearchListener voiceSearchListenerListener;
    private RecognizerListener recognizerListener = new RecognizerListener() {

        @Override
        public void onBeginOfSpeech() {
            // 此回调表示：sdk内部录音机已经准备好了，用户可以开始语音输入
            MyLog.i(TAG, "onBeginOfSpeech");
            if (voiceSearchListenerListener != null){
                voiceSearchListenerListener.onBeginOfSpeech();
            }
        }

        @Override
        public void onError(SpeechError error) {
            MyLog.e(TAG, "recognizerListener:onError() " + error.getPlainDescription(true));
            if (voiceSearchListenerListener != null){
                voiceSearchListenerListener.onError(error.getPlainDescription(true));
            }
        }

        // The SDK's end-of-speech event is only logged; the listener's onEndOfSpeech is called
        // later from onResult with the final text.
        @Override
        public void onEndOfSpeech() {
            // 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入
            MyLog.i(TAG, "onEndOfSpeech");
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {

            String text = JsonParser.parseIatResult(results.getResultString());
            m_Result += text;

            // Results arrive in pieces and only the last one triggers delivery, so pieces "ab"
            // then "cd " reach the listener as "abcd".
            if (isLast) {
                if (voiceSearchListenerListener != null){
                    voiceSearchListenerListener.onEndOfSpeech(m_Result.trim());
                }
                MyLog.i(TAG, "onResult：" + m_Result);
            }
        }

        @Override
        public void onVolumeChanged(int volume) {
            MyLog.i(TAG, "onVolumeChanged，volume：" + volume);
            if (voiceSearchListenerListener != null){
                voiceSearchListenerListener.onVolumeChanged(volume);
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };
    private InitListener mInitListener = new InitListener() {

        @Override
        public void onInit(int code) {
            Log.i(TAG, "SpeechRecognizer init() code = " + code);
            if (code != ErrorCode.SUCCESS) {
                MyLog.e(TAG, "初始化失败,错误码：" + code);
            }
        }
    };

    private MKIflytek(Context context) {
        MyLog.i(TAG, "MKIflytek 执行构造方法");
        mIat = SpeechRecognizer.createRecognizer(context, mInitListener);
        // Audio is saved under the app cache directory; setParam passes this path to the
        // recognizer on every start.
        m_RecordPath = context.getCacheDir().getAbsolutePath() + "/iflytek/wavaudio.pcm";
        MyLog.i(TAG, "m_RecordPath=" + m_RecordPath);
    }

    public static MKIflytek getInstance(Context context) {
        MyLog.i(TAG, "getInstance");
        // The context argument is only used on the first call; later calls return the existing
        // instance unchanged.
        if (m_MKIflytek == null) {
            m_MKIflytek = new MKIflytek(context);
        }
        return m_MKIflytek;
    }

    public void start(VoiceSearchListener listener) {
        voiceSearchListenerListener = listener;
        // Clearing m_Result here keeps text from a previous session out of the new result.
        m_Result = "";
        setParam();
        int ret = mIat.startListening(recognizerListener);
        // A failed start is reported to the listener's onError along with the SDK error code.
        if (ret != ErrorCode.SUCCESS) {
            MyLog.e(TAG, "start:听写失败,错误码：" + ret);
            if (voiceSearchListenerListener != null){
                voiceSearchListenerListener.onError("听写失败,错误码：" + ret);
            }
        } else {
            MyLog.i(TAG, "开始录音");
        }
    }

    public void writeAudio(byte[] buffer, int offset, int len) {
        // Does nothing if the recognizer was not created.
        if (mIat != null)
            mIat.writeAudio(buffer, offset, len);
    }

    private void setParam() {
        // 设置语言
        mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");

        // 音频由 writeAudio 写入
        mIat.setParameter(SpeechConstant.AUDIO_SOURCE, "-1");

        // 设置语音前端点:静音超时时间为4秒，则识别自动结束；
        mIat.setParameter(SpeechConstant.VAD_BOS, "4000");

        // 设置语音后端点:静音超时时间为1秒，则识别自动结束，
        mIat.setParameter(SpeechConstant.VAD_EOS, "1000");

        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        mIat.setParameter(SpeechConstant.ASR_PTT, "0");

        // 设置音频保存路径
        mIat.setParameter(SpeechConstant.ASR_AUDIO_PATH, m_RecordPath);
    }
}

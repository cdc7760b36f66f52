// Stand-in for the iFlytek MSC speech SDK's SpeechConstant parameter keys (vendor jar, not in any registry).
package com.iflytek.cloud;

/** Parameter keys; MKMiniSpeech passes the same keys as literals ("language", "asr_ptt"). */
public final class SpeechConstant {
    public static final String LANGUAGE = "language";
    public static final String VAD_BOS = "vad_bos";
    public static final String VAD_EOS = "vad_eos";
    public static final String ASR_PTT = "asr_ptt";
    public static final String ASR_AUDIO_PATH = "asr_audio_path";
    public static final String AUDIO_SOURCE = "audio_source";

    private SpeechConstant() {
    }
}

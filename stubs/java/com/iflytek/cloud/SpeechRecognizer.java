// Stand-in for the iFlytek MSC speech SDK's SpeechRecognizer (vendor jar, not in any registry).
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A recognizer with no recognition service behind it. It takes the 16-bit little-endian PCM
 * written to it, reports a 0..30 volume per chunk and the begin/end of speech from that level,
 * and on stopListening answers with the text set through {@link #setRecognitionText} (one
 * IAT-format result, isLast true) or, with none set, with a SpeechError: no speech if nothing
 * above the speech level was heard, otherwise no network. Callbacks go to the main looper, in
 * order; cancel() or a new startListening drops those of the old session still queued.
 */
public class SpeechRecognizer {
    /** Volume (0..30) from which a chunk counts as speech. */
    private static final int SPEECH_VOLUME = 8;

    private static volatile String sRecognitionText;

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final Map<String, String> mParams = new HashMap<String, String>();
    private RecognizerListener mListener;
    private boolean mListening;
    private boolean mSpeechBegun;
    private int mSession;

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) {
            listener.onInit(ErrorCode.SUCCESS);
        }
        return recognizer;
    }

    /** Test hook of this stand-in: the text the next sessions "recognize"; null for none. */
    public static void setRecognitionText(String text) {
        sRecognitionText = text;
    }

    public synchronized boolean setParameter(String key, String value) {
        if (key == null) {
            return false;
        }
        mParams.put(key, value);
        return true;
    }

    public synchronized String getParameter(String key) {
        return mParams.get(key);
    }

    public synchronized int startListening(RecognizerListener listener) {
        mSession++;
        mListener = listener;
        mListening = true;
        mSpeechBegun = false;
        return ErrorCode.SUCCESS;
    }

    public synchronized int writeAudio(byte[] buffer, int offset, int length) {
        if (!mListening) {
            return ErrorCode.ERROR_NOT_LISTENING;
        }
        final int volume = volumeOf(buffer, offset, length);
        final RecognizerListener listener = mListener;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onVolumeChanged(volume);
            }
        });
        if (!mSpeechBegun && volume >= SPEECH_VOLUME) {
            mSpeechBegun = true;
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onBeginOfSpeech();
                }
            });
        }
        return ErrorCode.SUCCESS;
    }

    public synchronized void stopListening() {
        if (!mListening) {
            return;
        }
        mListening = false;
        final RecognizerListener listener = mListener;
        final boolean heard = mSpeechBegun;
        final String text = sRecognitionText;
        if (heard) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onEndOfSpeech();
                }
            });
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (text != null) {
                    listener.onResult(new RecognizerResult(iatJson(text)), true);
                } else if (!heard) {
                    listener.onError(new SpeechError(ErrorCode.ERROR_NO_SPEECH, "No speech was heard"));
                } else {
                    listener.onError(new SpeechError(ErrorCode.ERROR_NO_NETWORK,
                            "The speech recognition service is not available"));
                }
            }
        });
    }

    public synchronized void cancel() {
        mSession++;
        mListening = false;
    }

    public synchronized boolean isListening() {
        return mListening;
    }

    /** Runs the callback on the main looper unless its session has been cancelled or replaced. */
    private void post(final Runnable callback) {
        if (mListener == null) {
            return;
        }
        final int session = mSession;
        mMain.post(new Runnable() {
            @Override
            public void run() {
                synchronized (SpeechRecognizer.this) {
                    if (session != mSession) {
                        return;
                    }
                }
                callback.run();
            }
        });
    }

    /** RMS level of 16-bit little-endian PCM, mapped from 30..90 dB onto 0..30. */
    static int volumeOf(byte[] buffer, int offset, int length) {
        if (buffer == null || length < 2) {
            return 0;
        }
        int end = Math.min(buffer.length, offset + length) - 1;
        double sum = 0;
        int samples = 0;
        for (int i = offset; i < end; i += 2) {
            int sample = (short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8));
            sum += (double) sample * sample;
            samples++;
        }
        if (samples == 0) {
            return 0;
        }
        double rms = Math.sqrt(sum / samples);
        if (rms < 1) {
            return 0;
        }
        double db = 20 * Math.log10(rms);
        int volume = (int) Math.round((db - 30) / 2);
        return Math.max(0, Math.min(30, volume));
    }

    /** One IAT-format result holding the whole text as a single word. */
    static String iatJson(String text) {
        try {
            JSONObject word = new JSONObject().put("sc", 0).put("w", text);
            JSONObject segment = new JSONObject().put("bg", 0).put("cw", new JSONArray().put(word));
            return new JSONObject().put("sn", 1).put("ls", true).put("bg", 0).put("ed", 0)
                    .put("ws", new JSONArray().put(segment)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}

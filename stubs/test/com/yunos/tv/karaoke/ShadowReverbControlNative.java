// Stands in for libDirectAudio.so behind ReverbControlNative (the TV box's built-in mic mixer/reverb), as a Robolectric shadow.
package com.yunos.tv.karaoke;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Recorders are opened by id (from 1); each keeps source, sink, started/paused, music and voice
 * volume, effect and effect parameters (range 0..100). Mics: none until a test calls
 * {@link #plugMic}, which also tells every live ReverbControlNative through
 * inputDeviceStateChange. Calls on an unknown recorder return -1.
 */
@Implements(value = ReverbControlNative.class, isInAndroidSdk = false)
public class ShadowReverbControlNative {
    static final class Recorder {
        int source, sink, effect;
        boolean started, paused;
        float music = 1f, voice = 1f;
        final Map<Integer, Integer> params = new HashMap<>();
    }

    private static final List<WeakReference<ReverbControlNative>> live = new ArrayList<>();
    private static boolean usbMic, rcMic;

    @RealObject
    private ReverbControlNative real;
    private final Map<Integer, Recorder> recorders = new HashMap<>();
    private int nextId = 1;
    private int masterVolume;

    @Resetter
    public static void reset() {
        synchronized (live) {
            live.clear();
            usbMic = false;
            rcMic = false;
        }
    }

    /** Plugs a microphone in or out (source AUDIO_SOURCE_USB or AUDIO_SOURCE_RC). */
    public static void plugMic(int source, boolean in) {
        List<ReverbControlNative> targets = new ArrayList<>();
        synchronized (live) {
            if (source == ReverbControlNative.AUDIO_SOURCE_USB) usbMic = in;
            else if (source == ReverbControlNative.AUDIO_SOURCE_RC) rcMic = in;
            else return;
            for (WeakReference<ReverbControlNative> w : live) if (w.get() != null) targets.add(w.get());
        }
        for (ReverbControlNative r : targets) r.inputDeviceStateChange(source, in);
    }

    public int getMasterVolume() {
        return masterVolume;
    }

    private Recorder rec(int id) {
        return recorders.get(id);
    }

    @Implementation
    protected void setMasterVolume(int val) {
        masterVolume = val;
    }

    @Implementation
    protected int setSource(int recorderId, int source) {
        Recorder r = rec(recorderId);
        if (r == null || source < ReverbControlNative.AUDIO_SOURCE_USB || source > ReverbControlNative.AUDIO_SOURCE_MUTED) return -1;
        r.source = source;
        return 0;
    }

    @Implementation
    protected int setSink(int recorderId, int sink) {
        Recorder r = rec(recorderId);
        if (r == null || sink < ReverbControlNative.AUDIO_SINK_HDMI || sink > ReverbControlNative.AUDIO_SINK_AV_HDMI) return -1;
        r.sink = sink;
        return 0;
    }

    @Implementation
    protected int openDevice(int source, int sink) {
        synchronized (live) {
            boolean known = false;
            for (WeakReference<ReverbControlNative> w : live) known |= w.get() == real;
            if (!known) live.add(new WeakReference<>(real));
        }
        Recorder r = new Recorder();
        r.source = source;
        r.sink = sink;
        r.params.put(1, 30);
        int id = nextId++;
        recorders.put(id, r);
        return id;
    }

    @Implementation
    protected int startRecord(int recorderId) {
        Recorder r = rec(recorderId);
        if (r == null) return -1;
        r.started = true;
        r.paused = false;
        return 0;
    }

    @Implementation
    protected int stopRecord(int recorderId) {
        Recorder r = rec(recorderId);
        if (r == null) return -1;
        r.started = false;
        r.paused = false;
        return 0;
    }

    @Implementation
    protected int pauseRecord(int recorderId) {
        Recorder r = rec(recorderId);
        if (r == null || !r.started) return -1;
        r.paused = true;
        return 0;
    }

    @Implementation
    protected int resumeRecord(int recorderId) {
        Recorder r = rec(recorderId);
        if (r == null || !r.started) return -1;
        r.paused = false;
        return 0;
    }

    @Implementation
    protected int closeDevice(int recorderId) {
        return recorders.remove(recorderId) == null ? -1 : 0;
    }

    @Implementation
    protected int getCurrentInputType() {
        synchronized (live) {
            return usbMic ? ReverbControlNative.AUDIO_SOURCE_USB : rcMic ? ReverbControlNative.AUDIO_SOURCE_RC : ReverbControlNative.AUDIO_SOURCE_MUTED;
        }
    }

    @Implementation
    protected boolean isUsbMicAvalible() {
        synchronized (live) {
            return usbMic;
        }
    }

    @Implementation
    protected boolean isRcMicAvalible() {
        synchronized (live) {
            return rcMic;
        }
    }

    @Implementation
    protected int changeMusicVolume(int recorderId, float volume) {
        Recorder r = rec(recorderId);
        if (r == null || volume < 0f || volume > 1f) return -1;
        r.music = volume;
        return 0;
    }

    @Implementation
    protected int changeVoiceVolume(int recorderId, float volume) {
        Recorder r = rec(recorderId);
        if (r == null || volume < 0f || volume > 1f) return -1;
        r.voice = volume;
        return 0;
    }

    @Implementation
    protected int changeEffect(int recorderId, int effect) {
        Recorder r = rec(recorderId);
        if (r == null || effect < 0) return -1;
        r.effect = effect;
        return 0;
    }

    @Implementation
    protected int changeEffectParam(int recorderId, int param, int val) {
        Recorder r = rec(recorderId);
        if (r == null || val < 0 || val > 100) return -1;
        r.params.put(param, val);
        return 0;
    }

    @Implementation
    protected int getEffectParamMax(int recorderId, int effectParam) {
        return rec(recorderId) == null ? -1 : 100;
    }

    @Implementation
    protected int getEffectParamMin(int recorderId, int effectParam) {
        return rec(recorderId) == null ? -1 : 0;
    }

    @Implementation
    protected int getEffectParamVal(int recorderId, int effectParam) {
        Recorder r = rec(recorderId);
        if (r == null) return -1;
        Integer v = r.params.get(effectParam);
        return v == null ? 0 : v;
    }
}

// Stands in for the audio HAL of a TV behind AudioManager.setParameters/getParameters (the LeTV TV's karaoke keys: karaoke_api_version, karaoke_dev_init, karaoke_dev_boxver, karaoke_mic_vol, ...), as a Robolectric shadow.
package com.belnolia.stub.tv;

import android.media.AudioManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowAudioManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The HAL keeps "key=value" pairs (separated by ';'). It holds only what its firmware answers
 * ({@link #firmware}) and what the app has set since; getParameters("k1=;k2") answers
 * "k1=v1;k2=v2" for the keys it holds and leaves the others out (an empty answer for none).
 */
@Implements(AudioManager.class)
public class ShadowTvAudioManager extends ShadowAudioManager {
    private static final Map<String, String> hal = new LinkedHashMap<>();
    private static final List<String> set = new ArrayList<>();

    @Resetter
    public static synchronized void reset() {
        hal.clear();
        set.clear();
    }

    /** Pairs the TV's firmware answers before the app sets anything, e.g. "karaoke_api_version=1". */
    public static synchronized void firmware(String pairs) {
        put(pairs);
    }

    /** What the app has set, in order. */
    public static synchronized List<String> setByApp() {
        return Collections.unmodifiableList(new ArrayList<>(set));
    }

    private static void put(String pairs) {
        for (String p : pairs.split(";")) {
            int eq = p.indexOf('=');
            if (eq > 0) hal.put(p.substring(0, eq).trim(), p.substring(eq + 1).trim());
        }
    }

    @Implementation
    protected void setParameters(String keyValuePairs) {
        synchronized (ShadowTvAudioManager.class) {
            set.add(keyValuePairs);
            put(keyValuePairs);
        }
    }

    @Implementation
    protected String getParameters(String keys) {
        StringBuilder sb = new StringBuilder();
        synchronized (ShadowTvAudioManager.class) {
            for (String k : keys.split(";")) {
                k = k.contains("=") ? k.substring(0, k.indexOf('=')).trim() : k.trim();
                if (!hal.containsKey(k)) continue;
                if (sb.length() > 0) sb.append(';');
                sb.append(k).append('=').append(hal.get(k));
            }
        }
        return sb.toString();
    }
}

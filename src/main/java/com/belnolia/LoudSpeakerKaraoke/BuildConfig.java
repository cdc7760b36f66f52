package com.belnolia.LoudSpeakerKaraoke;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

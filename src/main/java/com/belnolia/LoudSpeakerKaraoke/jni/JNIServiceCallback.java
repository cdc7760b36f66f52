/*
 * Receives a named event with its integer result; the value it returns is passed back by
 * JNIServiceLib.eventCallback.
 */
package com.belnolia.LoudSpeakerKaraoke.jni;

public interface JNIServiceCallback {
	public int eventCallback(String eventName, int result);
}

/*
 * Pairs an event name with the Java callback that the registry invokes for that event.
 */
package com.belnolia.LoudSpeakerKaraoke.jni;

public class JNIEventCallbackReg{
	public JNIEventCallbackReg(String name, JNIServiceCallback callback ){
		eventName = name;
		cb = callback;
	}
	String eventName;
	JNIServiceCallback cb;
}

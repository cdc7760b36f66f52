/*
 * Per-service update callback that receives the handle and the elapsed time passed to
 * JNIServiceLib.userUpdate.
 */
package com.belnolia.LoudSpeakerKaraoke.jni;

public interface JNIServiceUserUpdate
{
	public int userUpdate(int hdle, int timeElapsed);
}

/*
 * Reads the master volume by reflectively calling an AudioManager method named getMasterVolume,
 * logging and returning the value when the call yields an Integer.
 */
package com.yunos.tv.karaoke;

import android.media.AudioManager;
import android.util.Log;

import java.lang.reflect.Method;

public class AudioManagerPrivateAPI {

  public final static String TAG = "AudioManagerPrivateAPI";

  int getMasterVolume(AudioManager am) {
    try {
      Class amclass = am.getClass();
      Method method = amclass.getMethod("getMasterVolume");
      Object retval = method.invoke(am);
      if (retval instanceof Integer) {
        Integer val = (Integer) retval;
        Log.d(TAG, "got Master volume: " + val);
        return val;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Any exception or non-Integer result falls back to 100.
    return 100;
  }
}

/*
 * Java face of the native DirectAudio library, loaded when the class initialises: its native
 * methods open, run and close a recorder by integer id and set its source, sink, volumes and
 * effects. It also keeps a lock-guarded set of device-status listeners, fans input plug events out
 * to them, and can check whether this app's package runs in a foreground process.
 */
package com.yunos.tv.karaoke;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashSet;
import java.util.List;

public class ReverbControlNative {
  public final static String TAG = "ReverbControllerNative";

  private final Context mContext;
  private final ActivityManager mActivityManger;

  public ReverbControlNative(Context ctx) {
    mContext = ctx;
    listeners = new HashSet<DeviceStatusListener>();
    mActivityManger = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
  }

  /**
   * Every listener method synchronizes on this set, so registration and dispatch from different
   * threads do not overlap.
   */
  private HashSet<DeviceStatusListener> listeners;

  void registerDeviceStatusListener(DeviceStatusListener listener) {
    synchronized (listeners) {
      listeners.add(listener);
    }
  }

  void unregisterDeviceStatusListener(DeviceStatusListener listener) {
    synchronized (listeners) {
      if (listeners.contains(listener)) {
          listeners.remove(listener);
      }
    }
  }

  /**
   * Dispatches while holding the set's lock, so register and unregister calls wait until every
   * listener has been told.
   */
  public void inputDeviceStateChange(int sourceType, boolean isPlugin) {
    Log.d(TAG, "inputStateChange: sourceType: " + sourceType + " isPlugin: " + isPlugin);
    synchronized (listeners) {
      for (DeviceStatusListener listener : listeners) {
        listener.onInputDeviceStatusChanged(sourceType, isPlugin);
      }
    }
  }

  /**
   * True as soon as any process at foreground importance lists this app's package; otherwise logs
   * and returns false.
   */
  public boolean isCurrentActivityInFront() {
    String currentPackageName = mContext.getApplicationInfo().packageName;  //get current package name
    List<ActivityManager.RunningAppProcessInfo> appProcesses = mActivityManger.getRunningAppProcesses();
    for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
      if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
        for (String pkg : appProcess.pkgList) {
            if (TextUtils.equals(pkg, currentPackageName)) {
              return true;
            }
        }
      }
    }
    Log.i(TAG, "Package " + currentPackageName + " not in front, stop the mixer.");
    return false;
  }

  static {
    System.loadLibrary("DirectAudio");
  }

  /**
   * Source ids and sink ids are separate number ranges, passed through openDevice, setSource and
   * setSink.
   */
  final static public int AUDIO_SOURCE_USB = 1;
  final static public int AUDIO_SOURCE_RC = 2;
  final static public int AUDIO_SOURCE_MUTED = 3;

  final static public int AUDIO_SINK_HDMI = 2;
  final static public int AUDIO_SINK_AV = 3;
  final static public int AUDIO_SINK_AV_HDMI = 4;

  //setters
  native void setMasterVolume(int val);

  native int setSource(int recorderId, int source);

  native int setSink(int recorderId, int sink);

  // voice record controller
  native int openDevice(int source, int sink);

  /**
   * KaraokeController treats 0 from startRecord, pauseRecord, resumeRecord and closeDevice as
   * success, and a negative openDevice result as failure.
   */
  native int startRecord(int recorderId);

  native int stopRecord(int recorderId);

  native int pauseRecord(int recorderId);

  native int resumeRecord(int recorderId);

  native int closeDevice(int recorderId);

  // status getter
  native int getCurrentInputType();

  native boolean isUsbMicAvalible();

  native boolean isRcMicAvalible();

  native int changeMusicVolume(int recorderId, float volume);

  native int changeVoiceVolume(int recorderId, float volume);

  native int changeEffect(int recorderId, int effect);

  native int changeEffectParam(int recorderId, int param, int val);

  native int getEffectParamMax(int recorderId, int effectParam);

  native int getEffectParamMin(int recorderId, int effectParam);

  native int getEffectParamVal(int recorderId, int effectParam);
}

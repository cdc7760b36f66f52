/*
 * Drives a singleton karaoke mixer: it opens a native recorder through ReverbControlNative, starts
 * and stops it under audio focus, and forwards voice, music and effect settings to it. The
 * expected order is setSource and setSink, createReverb, startReverb with optional pause and
 * resume, stopReverb, then closeDevice. Starting passes false and stopping passes true to a bound
 * speech-recognition service's enable call. A broadcast receiver tracks the system master volume,
 * caching it, telling registered listeners and passing it to native code.
 */
package com.yunos.tv.karaoke;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.yunos.tv.alitvasr.IAliTVASR;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class KaraokeController implements AudioManager.OnAudioFocusChangeListener {

  private static final String TAG = KaraokeController.class.getSimpleName();

  private static final String EXTRA_PREV_MASTER_VOLUME_VALUE = "android.media.EXTRA_PREV_MASTER_VOLUME_VALUE";
  private static final String EXTRA_MASTER_VOLUME_VALUE = "android.media.EXTRA_MASTER_VOLUME_VALUE";
  private static final String EXTRA_MASTER_VOLUME_MUTED = "android.media.EXTRA_MASTER_VOLUME_MUTED";

  public static final int kReverbKTV = 0;
  public static final int kReverbConcert = 1;
  public static final int kReverbStudio = 2;

  public static final int kEffectParamReverb = 1;

  private final AudioManagerPrivateAPI audioManagerPrivateAPI = new AudioManagerPrivateAPI();

  public static interface VolumeChangeListener {
    public void onMasterVolumeChanged(int newVolume);
  }

  /**
   * volatile is what lets the double-checked locking in getInstance publish a fully built
   * instance.
   */
  private static volatile KaraokeController sInstance;

  /**
   * The Context from the first call is kept for the life of the singleton; later calls return the
   * same instance and ignore their argument.
   */
  public static KaraokeController getInstance(Context ctx) {
    if (sInstance == null) {
      synchronized (KaraokeController.class) {
        if (sInstance == null) {
          sInstance = new KaraokeController(ctx);
        }
      }
    }
    return sInstance;
  }

  private ReverbControlNative mReverbControlNative;
  private AudioManager mAudioManager;

  private float mMusicVolume;
  private float mVoiceVolume;

  private boolean mStarted = false;
  /**
   * -1 means no device is open yet; setSource and setSink check for it, and the other recorder
   * calls pass whatever id is held.
   */
  private int mRecorderId;
  /**
   * Source and sink are remembered so createReverb can open the device with the last values set,
   * even if they were set before any device existed.
   */
  private int mSource;
  private int mSink;

  private final Context mContext;
  private int mMasterVolume;
  private BroadcastReceiver mVolumeReceiver;
  private HashSet<VolumeChangeListener> mVolumeListeners;
  private IAliTVASR mAsrControl;

  /**
   * Re-reads through reflection rather than trusting the cache, then refreshes the cache.
   */
  public int getCurrentMasterVolume() {
    mMasterVolume = audioManagerPrivateAPI.getMasterVolume(mAudioManager);
    return mMasterVolume;
  }

  private KaraokeController(Context context) {
    mRecorderId = -1;
    mReverbControlNative = new ReverbControlNative(context);
    mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    mMusicVolume = 1.0f;
    mVoiceVolume = 1.0f;

    mContext = context;

    mVolumeListeners = new HashSet<VolumeChangeListener>();
    mMasterVolume = audioManagerPrivateAPI.getMasterVolume(mAudioManager);
  }

  /**
   * Reads the current master volume and pushes it to native code, then registers a receiver that
   * keeps cache, listeners and native volume in step with later changes.
   */
  private void setupAudioVolume() {
    IntentFilter filter = new IntentFilter();
    mMasterVolume = audioManagerPrivateAPI.getMasterVolume(mAudioManager);
    mReverbControlNative.setMasterVolume(mMasterVolume);
    Log.i(TAG, "volume init value: " + mMasterVolume);
    filter.addAction("android.media.MASTER_VOLUME_CHANGED_ACTION");
    // Unregistering any earlier receiver first means repeated createReverb calls leave just one
    // receiver registered.
    releaseAudioVolume();
    mVolumeReceiver = new BroadcastReceiver() {
      public void onReceive(Context paramContext, Intent paramIntent) {
        // A broadcast without the extra is treated as full volume, 100.
        mMasterVolume = paramIntent.getIntExtra(EXTRA_MASTER_VOLUME_VALUE, 100);
        Log.d(TAG, "master volume changed: " + "new value: " + mMasterVolume);
        for (VolumeChangeListener l : mVolumeListeners) {
          l.onMasterVolumeChanged(mMasterVolume);
        }
        mReverbControlNative.setMasterVolume(mMasterVolume);
      }
    };
    mContext.registerReceiver(mVolumeReceiver, filter);
  }

  private void releaseAudioVolume() {
    if (mVolumeReceiver != null) {
      mContext.unregisterReceiver(mVolumeReceiver);
      mVolumeReceiver = null;
    }
  }

  /**
   * True only when the property reads exactly "true"; "false" is passed as the default.
   */
  public static boolean isSupported(Context context) {
    String supported = SystemPropertiesReflection.get(context, "ro.yunos.pcm_karaoke_support",
        "false");
    Log.d(TAG, "Hardware isSupported return : " + supported);
    return TextUtils.equals(supported, "true");
  }

  /**
   * Binding is asynchronous, so mAsrControl stays null until onServiceConnected runs;
   * onServiceDisconnected does not clear it.
   */
  private ServiceConnection conn = new ServiceConnection() {

    @Override
    public void onServiceConnected(ComponentName arg0, IBinder binder) {
      Log.i("ServiceConnection", "onServiceConnected() called");
      mAsrControl = IAliTVASR.Stub.asInterface(binder);
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
      Log.i("ServiceConnection", "onServiceDisconnected() called");
    }
  };

  private void connectASRService() {
    Intent intent = new Intent("com.yunos.tv.alitvasr.service");
    boolean ret = mContext.bindService(intent, conn, Context.BIND_AUTO_CREATE);
    Log.d(TAG, "bindService return: " + ret);
  }

  private void disconnectASRService() {
    mContext.unbindService(conn);
  }

  /**
   * Before a device is open the value is only stored for openDevice; once open it is also sent to
   * native code for that device. setSink follows the same rule.
   */
  public void setSource(int source) {
    mSource = source;
    if (mRecorderId != -1) {
      mReverbControlNative.setSource(mRecorderId, source);
    }
  }

  public void setSink(int sink) {
    mSink = sink;
    if (mRecorderId != -1) {
      mReverbControlNative.setSink(mRecorderId, sink);
    }
  }

  /**
   * Call after setSource/setSink and before startReverb: it binds the ASR service, starts volume
   * tracking and opens the native device, returning false on a negative id.
   */
  public boolean createReverb() {
    connectASRService();
    setupAudioVolume();
    mRecorderId = mReverbControlNative.openDevice(mSource, mSink);
    return mRecorderId >= 0;
  }

  public void onStartReverb() {
    enableASR(false);
  }

  /**
   * Sends the flag under this package's name; if the service is not bound yet the request is only
   * logged and dropped.
   */
  private void enableASR(boolean isEnable) {
    try {
      if (isEnable) {
        Log.i(TAG, "Going to disable ASR because RC mic is input now.");
      } else {
        Log.i(TAG, "Going to enable ASR because RC mic is not input now.");
      }
      if (mAsrControl != null) {
        mAsrControl.setAliTVASREnable(mContext.getPackageName(), isEnable);
      } else {
        Log.e(TAG, "mAsrControl is null, can control asr to "+isEnable);
      }
    } catch (RemoteException e) {
      e.printStackTrace();
    }
  }

  /**
   * Resets solo and mute on the system stream, sets the ringer to silent and passes true to the
   * ASR enable call.
   */
  public void onStopReverb() {
    mAudioManager.setStreamSolo(AudioManager.STREAM_SYSTEM, false);
    mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
    mAudioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);

    enableASR(true);
  }

  /**
   * Requests music-stream focus before starting native recording; if the start does not return 0,
   * focus is given back and mStarted stays false.
   */
  public boolean startReverb() {
    boolean ret = true;
    if (!mStarted) {
      // A second call while started returns true without requesting focus again.
      int status = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
          AudioManager.AUDIOFOCUS_GAIN);
      if (status != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
        ret = false;
      } else {
        ret = mReverbControlNative.startRecord(mRecorderId) == 0;
        if (ret) {
          onStartReverb();
          mStarted = true;
        } else {
          mAudioManager.abandonAudioFocus(this);
        }
      }
    }
    return ret;
  }

  /**
   * Returns false when not started; otherwise reverses onStartReverb's ASR change, releases focus
   * and stops the native recorder, ignoring its result.
   */
  public boolean stopReverb() {
    boolean ret = false;
    if (mStarted) {
      onStopReverb();
      mAudioManager.abandonAudioFocus(this);
      mReverbControlNative.stopRecord(mRecorderId);
      mStarted = false;
      ret = true;
    }
    return ret;
  }

  /**
   * Pause and resume act only while started; pause drops audio focus, resume asks for it again,
   * and each returns whether the native call gave 0.
   */
  public boolean pauseReverb() {
    boolean ret = false;
    if (mStarted) {
      onPauseReverb();
      ret = mReverbControlNative.pauseRecord(mRecorderId) == 0;
    }
    return ret;
  }

  public boolean resumeReverb() {
    boolean ret = false;
    if (mStarted) {
      onResumeReverb();
      ret = mReverbControlNative.resumeRecord(mRecorderId) == 0;
    }
    return ret;
  }

  /**
   * Unbinds ASR and stops volume tracking even when no device is open; native close runs only for
   * a non-negative id, and mRecorderId keeps its value.
   */
  public boolean closeDevice() {
    disconnectASRService();
    releaseAudioVolume();
    return mRecorderId >= 0 && mReverbControlNative.closeDevice(mRecorderId) == 0;
  }

  private void onResumeReverb() {
    mAudioManager.requestAudioFocus(this, 3, AudioManager.AUDIOFOCUS_GAIN);
  }

  private void onPauseReverb() {
    mAudioManager.abandonAudioFocus(this);
  }

  /**
   * Clamps to 0..100 then divides, e.g. 150 gives 1.0, -5 gives 0.0 and 45 gives 0.45.
   */
  private float percentToScale(int val) {
    val = Math.min(val, 100);
    val = Math.max(0, val);
    return 1.0f * val / 100f;
  }

  /**
   * The scaled value is cached and sent with the current recorder id.
   */
  public void changeVoiceVolume(int percent) {
    mVoiceVolume = percentToScale(percent);
    mReverbControlNative.changeVoiceVolume(mRecorderId, mVoiceVolume);
  }

  public void changeMusicVolume(int percent) {
    mMusicVolume = percentToScale(percent);
    mReverbControlNative.changeMusicVolume(mRecorderId, mMusicVolume);
  }

  public int getAudioSource() {
    return mReverbControlNative.getCurrentInputType();
  }

  public boolean isExternalUsbMicAvalible() {
    return mReverbControlNative.isUsbMicAvalible();
  }

  public boolean isRcMicAvalible() {
    return mReverbControlNative.isRcMicAvalible();
  }

  public int changeReverbType(int reverbType) {
    return mReverbControlNative.changeEffect(mRecorderId, reverbType);
  }

  public int changeEffectParam(int paramType, int val) {
    return mReverbControlNative.changeEffectParam(mRecorderId, paramType, val);
  }

  public int getEffectParamMax(int effectParam) {
    return mReverbControlNative.getEffectParamMax(mRecorderId, effectParam);
  }

  public int getEffectParamMin(int effectParam) {
    return mReverbControlNative.getEffectParamMin(mRecorderId, effectParam);
  }

  public int getEffectParamValue(int effectParam) {
    return mReverbControlNative.getEffectParamVal(mRecorderId, effectParam);
  }

  /**
   * Fixed list holding only the reverb parameter id; the native layer is not asked.
   */
  public List<Integer> getAvalibleEffectParam() {
    ArrayList<Integer> r = new ArrayList<Integer>();
    r.add(kEffectParamReverb);
    return r;
  }

  /**
   * Only a permanent focus loss stops native recording; mStarted is left true, so a later
   * stopReverb still runs its full teardown, while other changes are just logged.
   */
  @Override
  public void onAudioFocusChange(int focusChange) {
    Log.i(TAG, "audio focus changed: " + focusChange);
    switch (focusChange) {
      case AudioManager.AUDIOFOCUS_GAIN:
        Log.i(TAG, "com.yunos.tv.karaoke.audio focus got");
        break;
      case AudioManager.AUDIOFOCUS_LOSS:
        Log.i(TAG, "Audio Focus lost, going to stop record.");
        mReverbControlNative.stopRecord(mRecorderId);
        // falls through to log the change
      default:
        Log.i(TAG, "Audio Focus change: " + focusChange );
        break;
    }
  }

  public void registerDeviceStatusListener(DeviceStatusListener listener) {
    mReverbControlNative.registerDeviceStatusListener(listener);
  }

  public void unregisterDeviceStatusListener(DeviceStatusListener listener) {
    mReverbControlNative.unregisterDeviceStatusListener(listener);
  }

  /**
   * A HashSet holds the listeners, so adding one twice keeps a single entry; each is called from
   * the volume receiver.
   */
  public void registerVolumeChangeListener(VolumeChangeListener listener) {
    mVolumeListeners.add(listener);
  }

  public void unregisterVolumeChangeListener(VolumeChangeListener listener) {
    if (mVolumeListeners.contains(listener)) {
      mVolumeListeners.remove(listener);
    }
  }
}

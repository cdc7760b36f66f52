package com.yunos.tv.karaoke;

/**
 * Told when an input device (e.g. a microphone) of the given type is plugged in or out.
 */
public interface DeviceStatusListener {
  void onInputDeviceStatusChanged(int deviceType, boolean connected);
}

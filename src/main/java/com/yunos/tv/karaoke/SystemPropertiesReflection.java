/*
 * Reads Android system properties without linking against the hidden android.os.SystemProperties
 * class, looking it up through the given context's class loader.
 */
package com.yunos.tv.karaoke;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

public class SystemPropertiesReflection {

  public final static String TAG = "SystemPropertiesReflection";

  /**
   * Reads a system property through android.os.SystemProperties.get(String, String) by
   * reflection. Any failure gives def.
   */
  public static String get(Context context, String key, String def) {
    try {
      Class<?> clazz = context.getClassLoader().loadClass("android.os.SystemProperties");
      Method method = clazz.getMethod("get", String.class, String.class);
      // The receiver is null because get is a static method; the cast assumes the result is a
      // String.
      return (String) method.invoke(null, key, def);
    } catch (Exception e) {
      Log.w(TAG, "get " + key + " failed: " + e);
      return def;
    }
  }
}

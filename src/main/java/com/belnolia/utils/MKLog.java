/*
 * Thin static wrappers over android.util.Log; debug logs at warning level under the tag "debug".
 */
package com.belnolia.utils;

import android.util.Log;

/**
 * 打印日志输出类
 */
public class MKLog {

    public static void debug(String info) {
        String tag = "debug";
        Log.w(tag, info);
    }

    public static void w(String tag, String info) {
        // A null tag falls back to "Belnolia".
        Log.w(tag == null ? "Belnolia" : tag, info);
    }

    public static void e(String tag, String info) {
        Log.e(tag == null ? "Belnolia" : tag,  info);
    }

}

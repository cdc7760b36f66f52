/*
 * Thin static wrappers over android.util.Log, one per level from verbose to error. Each passes the
 * message through unchanged and replaces a null tag with the class default.
 */
package com.belnolia.LoudSpeakerKaraoke.module;

import android.util.Log;

public class MyLog {
    private static final String TAG = "Belnolia";
    private static final boolean DEBUG = true;
    
    public static void          d(String tag, String msg) {
        // A null tag falls back to "Belnolia".
        Log.d(tag==null?TAG:tag, msg);
    }
    public static void          e(String tag, String msg) {
        Log.e(tag==null?TAG:tag, msg);
    }
    public static void          i(String tag, String msg) {
        Log.i(tag==null?TAG:tag, msg);
    }
    public static void          v(String tag, String msg) {
        Log.v(tag==null?TAG:tag, msg);
    }
    public static void          w(String tag, String msg) {
        Log.w(tag==null?TAG:tag, msg);
    }    
}

// Stand-in for the iFlytek MSC speech SDK's SpeechUtility (vendor jar, not in any registry).
package com.iflytek.cloud;

import android.content.Context;

/** Holds the app's init parameters; there is no service to register with. */
public class SpeechUtility {
    private static SpeechUtility sUtility;
    private final String mParams;

    private SpeechUtility(String params) {
        mParams = params;
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (sUtility == null) {
            sUtility = new SpeechUtility(params);
        }
        return sUtility;
    }

    public static synchronized SpeechUtility getUtility() {
        return sUtility;
    }

    public String getParams() {
        return mParams;
    }
}

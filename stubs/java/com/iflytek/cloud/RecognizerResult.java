// Stand-in for the iFlytek MSC speech SDK's RecognizerResult (vendor jar, not in any registry).
package com.iflytek.cloud;

/** One piece of a recognition answer, as the JSON text the caller parses. */
public class RecognizerResult {
    private final String mJson;

    public RecognizerResult(String json) {
        mJson = json;
    }

    public String getResultString() {
        return mJson;
    }
}

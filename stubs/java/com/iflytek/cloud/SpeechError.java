// Stand-in for the iFlytek MSC speech SDK's SpeechError (vendor jar, not in any registry).
package com.iflytek.cloud;

public class SpeechError extends Exception {
    private final int mCode;
    private final String mDescription;

    public SpeechError(int code, String description) {
        super(description);
        mCode = code;
        mDescription = description;
    }

    public int getErrorCode() {
        return mCode;
    }

    public String getErrorDescription() {
        return mDescription;
    }

    /** The description, with the error code appended when {@code withCode} is true. */
    public String getPlainDescription(boolean withCode) {
        return withCode ? mDescription + " (error code: " + mCode + ")" : mDescription;
    }
}

// Stand-in for the iFlytek MSC speech SDK's ErrorCode constants (vendor jar, not in any registry).
package com.iflytek.cloud;

public final class ErrorCode {
    /** The callers compare against this and against the literal 0. */
    public static final int SUCCESS = 0;
    /** No speech was heard in the audio of the session. */
    public static final int ERROR_NO_SPEECH = 10118;
    /** The recognition service could not be reached (it never can, in this stand-in). */
    public static final int ERROR_NO_NETWORK = 20001;
    /** This stand-in's own code: writeAudio called with no session running. */
    public static final int ERROR_NOT_LISTENING = -1;

    private ErrorCode() {
    }
}

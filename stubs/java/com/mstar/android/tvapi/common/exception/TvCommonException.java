// Stand-in for the vendor TV-chip API's TvCommonException (vendor jar, not in any registry).
package com.mstar.android.tvapi.common.exception;

public class TvCommonException extends Exception {
    public TvCommonException() {
    }

    public TvCommonException(String message) {
        super(message);
    }
}

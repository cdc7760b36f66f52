// Stand-in for the vendor TV-chip API's TvManager (vendor jar, not in any registry); a plain device that remembers the last command.
package com.mstar.android.tvapi.common;

import com.mstar.android.tvapi.common.exception.TvCommonException;

public class TvManager {
    private static TvManager sInstance;
    private volatile String mLastCommand;

    private TvManager() {
    }

    public static synchronized TvManager getInstance() {
        if (sInstance == null) {
            sInstance = new TvManager();
        }
        return sInstance;
    }

    /** Takes any non-empty command (the app sends "OpenMIC"/"CloseMIC") and reports success. */
    public boolean setTvosCommonCommand(String command) throws TvCommonException {
        if (command == null || command.length() == 0) {
            throw new TvCommonException("empty TVOS command");
        }
        mLastCommand = command;
        return true;
    }

    /** The last command accepted, or null. */
    public String getLastCommand() {
        return mLastCommand;
    }
}

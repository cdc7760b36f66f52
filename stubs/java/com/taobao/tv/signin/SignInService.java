// Stand-in for the Taobao account sign-in SDK used by module.TmallLogin (vendor SDK, not in any registry); it never signs in.
package com.taobao.tv.signin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The sign-in service cannot be reached, so every request fails with {@link #ERROR_UNAVAILABLE}
 * through the callback, on the main looper. After release() no further callback is delivered.
 */
public class SignInService {
    /** Error code given for every request: the sign-in service is not available. */
    public static final String ERROR_UNAVAILABLE = "SIGNIN_UNAVAILABLE";

    public interface Callback {
        /** The app account bound to the signed-in Taobao account. */
        void onSignedIn(String userId, String password, String token);

        void onFailed(String errorCode);
    }

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private volatile boolean mReleased;

    public SignInService(Context context) {
    }

    public void signIn(String userId, String channelUuid, String deviceName, final Callback callback) {
        if (callback == null) {
            return;
        }
        mMain.post(new Runnable() {
            @Override
            public void run() {
                if (!mReleased) {
                    callback.onFailed(ERROR_UNAVAILABLE);
                }
            }
        });
    }

    public void release() {
        mReleased = true;
    }
}

package com.belnolia.LoudSpeakerKaraoke.module;

import android.content.Context;

import com.taobao.tv.signin.SignInService;

/**
 * Binds this device's account to a Taobao account through the Taobao sign-in service. The
 * listener is called once, on the main thread, with either the app account to switch to or an
 * error code.
 */
public class TmallLogin {

    public interface TmallLoginListener {
        void onSuccess(String userid, String pwd, String token);

        void onError(String errorCode);
    }

    private final String m_UserId;
    private final String m_ChannelUuid;
    private final String m_DeviceName;
    private SignInService m_Service;

    public TmallLogin(Context context, String userId, String channelUuid, String deviceName) {
        m_UserId = userId;
        m_ChannelUuid = channelUuid;
        m_DeviceName = deviceName;
        m_Service = new SignInService(context);
    }

    public void login(final TmallLoginListener listener) {
        if (m_Service == null) {
            listener.onError(SignInService.ERROR_UNAVAILABLE);
            return;
        }
        m_Service.signIn(m_UserId, m_ChannelUuid, m_DeviceName, new SignInService.Callback() {
            @Override
            public void onSignedIn(String userId, String password, String token) {
                listener.onSuccess(userId, password, token);
            }

            @Override
            public void onFailed(String errorCode) {
                listener.onError(errorCode);
            }
        });
    }

    /** Frees the sign-in service; a login after release fails at once. */
    public void release() {
        if (m_Service != null) {
            m_Service.release();
            m_Service = null;
        }
    }
}

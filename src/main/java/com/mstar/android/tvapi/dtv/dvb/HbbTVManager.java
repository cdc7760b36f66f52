package com.mstar.android.tvapi.dtv.dvb;

import android.util.Log;

import com.mstar.android.tvapi.common.exception.TvCommonException;

import java.lang.ref.WeakReference;

public class HbbTVManager {
    private static final String LIBRARY = "hbbtvmanager_jni";
    private static final String TAG = "HbbTVManager";

    private static volatile HbbTVManager mInstance = null;

    // Used by the native library to hold its context.
    private int mNativeContext;

    /**
     * This method returns a single instance of HbbTVManager.
     */
    public static HbbTVManager getInstance() {
        // The first check skips the lock once the instance exists; the second, inside the lock,
        // keeps two racing threads from both creating one.
        if (mInstance == null) {
            synchronized (HbbTVManager.class) {
                if (mInstance == null) {
                    mInstance = new HbbTVManager();
                }
            }
        }
        return mInstance;
    }

    static {
        // A load failure is only logged, so the class still loads and any later native call throws
        // UnsatisfiedLinkError.
        try {
            System.loadLibrary(LIBRARY);
            native_init();
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, String.format("Cannot load %s library:%s\n", LIBRARY, e.toString()));
        }
    }

    protected HbbTVManager() {
        try {
            // Only a weak reference is handed over, so it does not by itself keep this manager
            // reachable.
            native_setup(new WeakReference<HbbTVManager>(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();

        try {
            native_finalize();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Clearing the shared instance lets the next getInstance call build and set up a new
        // manager.
        mInstance = null;
    }

    /**
     * This native method do startup init.
     */
    private static final native void native_init();

    /**
     * This native method do finalize.
     */
    private final native void native_finalize();

    /**
     * This native method do setup.
     */
    private final native void native_setup(Object weakHbbTVManager);

    /**
     * This method is called to pass a Key code to the running HbbTV application
     * to handle the key event.
     */
    public final native boolean hbbtvKeyHandler(int keyValue) throws TvCommonException;

    /**
     * This method is called to check if HbbTV enabled.
     */
    public final native boolean isHbbTVEnabled() throws TvCommonException;

    /**
     * This method is called to check if any HbbTV application is running.
     */
    public final native boolean isAnyHbbTVApplicationRunning() throws TvCommonException;

    /**
     * This method is called to enable storing cookies flag.
     */
    public final native void setCookiesEnabledAttribute() throws TvCommonException;
}

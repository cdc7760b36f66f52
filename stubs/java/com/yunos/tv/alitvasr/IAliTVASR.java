// Stand-in for the YunOS TV system service's IAliTVASR AIDL interface (platform service, not in any registry).
package com.yunos.tv.alitvasr;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IAliTVASR extends IInterface {
    void setAliTVASREnable(String pkg, boolean enable) throws RemoteException;

    /** Binder side of the interface; only a local (same-process) implementation is resolved. */
    abstract class Stub extends Binder implements IAliTVASR {
        private static final String DESCRIPTOR = "com.yunos.tv.alitvasr.IAliTVASR";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local implementation behind the binder, or null (no remote proxy in this stand-in). */
        public static IAliTVASR asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IAliTVASR ? (IAliTVASR) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

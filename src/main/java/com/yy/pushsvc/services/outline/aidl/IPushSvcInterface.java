package com.yy.pushsvc.services.outline.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** FetchOutlineMsgService's binder interface: the client hands in its IPushUnreadCallback. In-process only. */
public interface IPushSvcInterface extends IInterface {
    void setDispacthUnreadMsg(IPushUnreadCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IPushSvcInterface {
        private static final String DESCRIPTOR = "com.yy.pushsvc.services.outline.aidl.IPushSvcInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service's interface behind a binder bound in this process, else null. */
        public static IPushSvcInterface asInterface(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IPushSvcInterface ? (IPushSvcInterface) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

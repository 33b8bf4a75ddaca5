/*
 * Defines a Binder IPC interface with one call, getID, which returns a string. Stub is the service
 * side: it unpacks transaction 1, calls the implementation's getID, and writes a no-exception
 * marker and then the string. Proxy is the client side: it writes the interface token, sends
 * transaction 1, and reads back the exception marker and then the string, in the same order.
 * asInterface returns the local object when the binder lives in the same process, and otherwise
 * wraps it in a Proxy.
 */
package com.telrezo.android.deviceidservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDeviceIdService extends android.os.IInterface {

    abstract class Stub extends Binder implements IDeviceIdService {
        private static final String DESCRIPTOR = "com.telrezo.android.deviceidservice.IDeviceIdService";
        /**
         * Equals IBinder.FIRST_CALL_TRANSACTION; the Proxy and onTransact must use the same code
         * for the call to match.
         */
        static final int TRANSACTION_getID = 1;

        public Stub() {
            // Registering the descriptor lets queryLocalInterface find this object in-process, so
            // asInterface can skip the proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IDeviceIdService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local object that does not implement this interface falls through to a Proxy.
            if (iin != null && iin instanceof IDeviceIdService) {
                return (IDeviceIdService) iin;
            }
            return new IDeviceIdService.Stub.Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the standard descriptor query that Binder sends to identify the
                // interface.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getID: {
                    // Rejects a parcel whose interface token does not match DESCRIPTOR before any
                    // work is done.
                    data.enforceInterface(DESCRIPTOR);
                    String result = this.getID();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                default: {
                    // Unknown codes go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IDeviceIdService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public java.lang.String getID() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A flags value of 0 makes this a blocking two-way call that waits for the
                    // reply.
                    remote.transact(IDeviceIdService.Stub.TRANSACTION_getID, _data, _reply, 0);
                    // Rethrows any exception the service side wrote; it must be read before the
                    // string to mirror writeNoException followed by writeString.
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    // Both parcels are recycled in finally, so they go back to the pool even when
                    // transact or a read throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

    /**
     * Implementations supply the ID; through a Proxy, a failed transaction surfaces as
     * RemoteException.
     */
    public java.lang.String getID() throws android.os.RemoteException;
}

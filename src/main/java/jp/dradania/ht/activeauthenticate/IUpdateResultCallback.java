/*
 * Defines a one-method Binder callback that carries a single boolean result between processes,
 * following the standard AIDL stub/proxy pattern. The sending side holds a Proxy that packs the
 * boolean into a Parcel and sends transaction code 1. The receiving side extends Stub, whose
 * onTransact unpacks the value and calls its own onUpdateResult. asInterface chooses between the
 * two.
 */
package jp.dradania.ht.activeauthenticate;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IUpdateResultCallback extends IInterface {
    void onUpdateResult(boolean result) throws RemoteException;

    public static abstract class Stub extends Binder implements IUpdateResultCallback {
        private static final String DESCRIPTOR = "jp.dradania.ht.activeauthenticate.IUpdateResultCallback";
        static final int TRANSACTION_onUpdateResult = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder from the same process answers queryLocalInterface
         * with the Stub itself, so calls skip parceling. Any other binder is wrapped in a Proxy.
         */
        public static IUpdateResultCallback asInterface(IBinder binder) {
            if (binder == null) return null;

            IInterface iinterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iinterface == null || !(iinterface instanceof IUpdateResultCallback)) {
                return new Proxy(binder);
            } else {
                return (IUpdateResultCallback) iinterface;
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onUpdateResult:
                    data.enforceInterface(DESCRIPTOR);
                    // Any nonzero int reads as true, which matches the Proxy's encoding: true is
                    // written as 1, and 0 != 1 gives true.
                    boolean result = (0 != data.readInt());
                    onUpdateResult(result);
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IUpdateResultCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onUpdateResult(boolean result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(result ? 1 : 0);
                    // Flags 0 makes the call synchronous, so it blocks until the receiving
                    // onTransact returns. readException then rethrows any exception recorded in
                    // the reply.
                    mRemote.transact(TRANSACTION_onUpdateResult, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels come from the shared pool via obtain, so they are handed back
                    // here even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }


}

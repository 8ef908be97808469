/*
 * Defines a Binder IPC contract for a VPN service: reload sends a URI string and gets a string
 * back, setServiceStay sends a flag, and getStartAt and getStatus return a long and an int. Stub
 * is the service side, which decodes each incoming transaction by its code and calls the matching
 * method on the subclass. Proxy is the client side, which writes the interface token and the
 * arguments into a Parcel, calls transact, and reads the reply. asInterface chooses between them:
 * it returns the local object when the binder lives in the same process, and a Proxy otherwise.
 * Both sides must agree on DESCRIPTOR, the transaction codes and the parcel field order.
 */
package com.renlanex.android;

import android.os.Binder;

public interface IVpnService extends android.os.IInterface {
    /**
     * Each proxy call writes this token first, and onTransact checks it, so both processes must
     * use the identical string.
     */
    public static final java.lang.String DESCRIPTOR = "com.renlanex.android.IVpnService";
    public java.lang.String reload(java.lang.String uri) throws android.os.RemoteException;
    public void setServiceStay(boolean serviceStay) throws android.os.RemoteException;
    public long getStartAt();
    public int getStatus();

    /**
     * A no-op implementation: reload returns null, the getters return 0, and asBinder returns
     * null, so it is never tied to a real binder.
     */
    class Default implements IVpnService {
        @Override
        public java.lang.String reload(java.lang.String uri) {
            return null;
        }

        @Override
        public void setServiceStay(boolean serviceStay) {}

        @Override
        public long getStartAt() {
            return 0L;
        }

        @Override
        public int getStatus() {
            return 0;
        }

        @Override
        public android.os.IBinder asBinder() {
            return null;
        }
    }

    public static abstract class Stub extends Binder implements IVpnService {
        /**
         * Stub and Proxy both map calls through these codes; renumbering one breaks calls from a
         * peer built with the old numbering. For example, reload is FIRST_CALL_TRANSACTION + 1 =
         * 2.
         */
        static final int TRANSACTION_getStatus = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_reload = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_setServiceStay = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getStartAt = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);

        public Stub() {
            // Registering this object lets queryLocalInterface return it, so callers in the same
            // process skip parcel marshalling entirely.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder yields null; a local IVpnService is returned as is; any other binder is
         * wrapped in a new Proxy.
         */
        public static IVpnService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IVpnService))) {
                return ((IVpnService) iin);
            }
            return new Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            // Only application call codes carry the token; system codes such as
            // INTERFACE_TRANSACTION are answered without the check.
            if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getStatus: {
                    int _result = this.getStatus();
                    // The no-exception header has to precede the result, because the Proxy calls
                    // readException before it reads the value.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_reload: {
                    java.lang.String _arg0 = data.readString();
                    java.lang.String _result = this.reload(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_setServiceStay: {
                    // Booleans travel as ints, and any nonzero value means true; this matches the
                    // Proxy writing 1 or 0.
                    boolean _arg0 = (0 != data.readInt());
                    this.setServiceStay(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getStartAt: {
                    long _result = this.getStartAt();
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }
                default: {
                    // Unknown codes fall back to Binder's default handling, which reports them as
                    // unhandled.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IVpnService {
            /**
             * This is the remote binder that every call is sent through, and asBinder hands it
             * back.
             */
            private android.os.IBinder mRemote;
            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }
            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }
            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
            @Override
            public int getStatus() {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    // The token goes first because enforceInterface on the service side reads it
                    // before any argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getStatus, _data, _reply, 0);
                    // If the service wrote an exception into the reply, it is thrown here instead
                    // of a result being read.
                    _reply.readException();
                    _result = _reply.readInt();
                } catch (android.os.RemoteException e) {
                    // getStatus does not declare RemoteException, so a transport failure is
                    // rethrown unchecked rather than wrapped.
                    throw rethrow(e);
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // a read throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override
            public java.lang.String reload(java.lang.String uri) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(uri);
                    mRemote.transact(Stub.TRANSACTION_reload, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override
            public void setServiceStay(boolean serviceStay) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((serviceStay) ? (1) : (0)));
                    mRemote.transact(Stub.TRANSACTION_setServiceStay, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            @Override
            public long getStartAt() {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                long _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getStartAt, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readLong();
                } catch (android.os.RemoteException e) {
                    throw rethrow(e);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            // Rethrows a checked exception from methods that do not declare it
            @SuppressWarnings("unchecked")
            private static <T extends java.lang.Throwable> java.lang.RuntimeException rethrow(java.lang.Throwable thrown) throws T {
                // The cast to T is erased at run time, so the compiler treats the checked
                // exception as unchecked. The RuntimeException return type lets callers write
                // throw rethrow(e) to end that code path.
                throw (T) thrown;
            }
        }
    }
}

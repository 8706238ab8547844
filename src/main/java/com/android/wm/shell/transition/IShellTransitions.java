/*
 * Defines the Binder contract for reaching the shell transition layer across processes. A caller
 * gets an IShellTransitions from asInterface, which returns the local object when it lives in the
 * same process and otherwise wraps the IBinder in a Proxy. Proxy writes the interface token and
 * arguments into a Parcel and transacts with code 2, 3 or 4. On the serving side, Stub.onTransact
 * checks the token, reads the arguments back in the same order and calls the matching abstract
 * method. Default is a do-nothing implementation, and a process-wide fallback set through
 * setDefaultImpl takes any call whose transact reports failure.
 */
package com.android.wm.shell.transition;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.window.RemoteTransition;
import android.window.TransitionFilter;

import com.android.hideapi.RemoteTransitionExpose;
import com.android.hideapi.TransitionFilterExpose;
import com.android.systemui.shared.recents.utilities.SdkVersion;

/**
 * Interface to engage the transition (shell) layer.
 */
public interface IShellTransitions extends IInterface {
    /**
     * Returns a binder token from the shell side; across processes this is the only method here
     * that waits for a reply.
     */
    IBinder getShellApplyToken() throws RemoteException;

    /**
     * Proxy sends this one-way, so the caller learns neither whether registration succeeded nor of
     * any exception on the serving side. Either argument may be null, since each is sent with a
     * presence marker.
     */
    void registerRemote(TransitionFilter transitionFilter, RemoteTransition remoteTransition) throws RemoteException;

    void unregisterRemote(RemoteTransition remoteTransition) throws RemoteException;

    /**
     * No-op implementation: both register methods do nothing, and getShellApplyToken and asBinder
     * both return null, so it has no binder to send to another process.
     */
    public static class Default implements IShellTransitions {
        @Override
        public void registerRemote(TransitionFilter filter, RemoteTransition remoteTransition) throws RemoteException {
        }

        @Override
        public void unregisterRemote(RemoteTransition remoteTransition) throws RemoteException {
        }

        @Override
        public IBinder getShellApplyToken() throws RemoteException {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    public static abstract class Stub extends Binder implements IShellTransitions {
        /**
         * Interface token that Proxy writes and enforceInterface checks; it switches on
         * SdkVersion.ATLEAST_V, so both sides must pick the same string or enforceInterface throws
         * on every transaction.
         */
        private static final String DESCRIPTOR = SdkVersion.ATLEAST_V ? "com.android.wm.shell.shared.IShellTransitions" : "com.android.wm.shell.transition.IShellTransitions";
        /**
         * Transaction codes for Proxy and onTransact; both use the literals 2, 3 and 4 rather than
         * these names, so any change here must be matched in both places.
         */
        static final int TRANSACTION_getShellApplyToken = 4;
        static final int TRANSACTION_registerRemote = 2;
        static final int TRANSACTION_unregisterRemote = 3;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // finds it when the caller is in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IShellTransitions asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A non-null result means the binder is local, so calls go straight to the object
            // without parceling; otherwise a Proxy is built around the binder.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && (iin instanceof IShellTransitions)) {
                return (IShellTransitions) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            TransitionFilter _arg0;
            RemoteTransition _arg1;
            String descriptor = DESCRIPTOR;
            // Every code other than the interface query is dispatched below; the query is answered
            // by writing DESCRIPTOR into reply.
            if (code != 1598968902) {
                RemoteTransition _arg02 = null;
                if (code != 2) {
                    // Unregister: a leading int of 0 means the transition was sent as null, so
                    // _arg02 stays null. No reply is written because Proxy sends this code
                    // one-way.
                    if (code == 3) {
                        data.enforceInterface(descriptor);
                        if (data.readInt() != 0) {
                            _arg02 = (RemoteTransition) RemoteTransitionExpose.getCreator().createFromParcel(data);
                        }
                        unregisterRemote(_arg02);
                        return true;
                    }
                    // writeNoException goes first so that Proxy's readException passes before it
                    // reads the binder.
                    if (code == 4) {
                        data.enforceInterface(descriptor);
                        IBinder _result = getShellApplyToken();
                        reply.writeNoException();
                        reply.writeStrongBinder(_result);
                        return true;
                    }
                    return super.onTransact(code, data, reply, flags);
                }
                // Register: the filter is read before the transition, the same order Proxy writes
                // them, and each is preceded by a presence int of 1 or 0.
                data.enforceInterface(descriptor);
                if (data.readInt() != 0) {
                    _arg0 = (TransitionFilter) TransitionFilterExpose.getCreator().createFromParcel(data);
                } else {
                    _arg0 = null;
                }
                if (data.readInt() != 0) {
                    _arg1 = (RemoteTransition) RemoteTransitionExpose.getCreator().createFromParcel(data);
                } else {
                    _arg1 = null;
                }
                registerRemote(_arg0, _arg1);
                return true;
            }
            reply.writeString(descriptor);
            return true;
        }

        private static class Proxy implements IShellTransitions {
            /**
             * Fallback shared by every Proxy in the process and used when transact returns false;
             * it is stored once through setDefaultImpl.
             */
            public static IShellTransitions sDefaultImpl;
            /**
             * Binder of the serving side; asBinder returns it so the proxy can be passed on to
             * another process.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override
            public void registerRemote(TransitionFilter filter, RemoteTransition remoteTransition) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    // The token must come first because onTransact checks it before reading any
                    // argument.
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (filter != null) {
                        _data.writeInt(1);
                        filter.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (remoteTransition != null) {
                        _data.writeInt(1);
                        remoteTransition.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flag 1 sends the call one-way with no reply parcel, so there is no exception
                    // to read. A false status hands the call to the default implementation when
                    // one is set.
                    boolean _status = this.mRemote.transact(2, _data, null, 1);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().registerRemote(filter, remoteTransition);
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void unregisterRemote(RemoteTransition remoteTransition) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (remoteTransition != null) {
                        _data.writeInt(1);
                        remoteTransition.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = this.mRemote.transact(3, _data, null, 1);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().unregisterRemote(remoteTransition);
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public IBinder getShellApplyToken() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Flag 0 waits for the reply. If the transaction fails and a default is set,
                    // the default's token is returned and the reply is not read.
                    boolean _status = this.mRemote.transact(4, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getShellApplyToken();
                    }
                    // Rethrows any exception the serving side recorded, before the binder is read.
                    _reply.readException();
                    return _reply.readStrongBinder();
                } finally {
                    // Both parcels are recycled on every path, including the early return and
                    // thrown exceptions.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * A null impl is ignored and returns false, which leaves the slot open for a later call.
         * Once a non-null impl is stored, any further call throws IllegalStateException.
         */
        public static boolean setDefaultImpl(IShellTransitions impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IShellTransitions getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }
}

/*
 * Defines a Binder IPC contract that delivers two window-state notifications to a listener that
 * may live in another process: a navigation color as an int and a full-screen flag. A caller gets
 * a listener through Stub.asInterface. In the same process this returns the Stub object itself;
 * otherwise it returns a Proxy that writes the interface token and the argument into a Parcel and
 * sends a one-way transaction. On the receiving side, Stub.onTransact checks the token, reads the
 * argument in the same order and calls the matching method on the concrete subclass. Default
 * ignores both notifications.
 */
package android.view;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Listener for flip specific window state changes
 * such as navigation (dock) color changes and
 * full screen changes.
 */
public interface IFlipWindowStateListener extends IInterface {
    /**
     * This string is written first into every call parcel and checked on receipt, so both sides
     * must use the same value or enforceInterface rejects the call.
     */
    String DESCRIPTOR = "android.view.IFlipWindowStateListener";

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements IFlipWindowStateListener {
        /**
         * These codes identify the method on the wire, so proxy and stub must agree on them;
         * renumbering breaks peers that were built against the old numbers.
         */
        static final int TRANSACTION_onNavigationColorChange = (IBinder.FIRST_CALL_TRANSACTION);
        static final int TRANSACTION_onIsFullScreenChange = (IBinder.FIRST_CALL_TRANSACTION + 1);

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an android.view.IFlipWindowStateListener interface,
         * generating a proxy if needed.
         */
        public static IFlipWindowStateListener asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // queryLocalInterface returns the object registered by attachInterface only when obj
            // is a Binder in this process, so such calls go straight to it with no parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IFlipWindowStateListener))) {
                return ((IFlipWindowStateListener) iin);
            }
            // Any other binder is remote, so it is wrapped in a Proxy that marshals each call.
            return new IFlipWindowStateListener.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            final String descriptor = DESCRIPTOR;
            // Only the method codes carry an interface token; system codes such as
            // INTERFACE_TRANSACTION arrive without one, so checking them would fail.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // The two listener cases write nothing to reply, because they arrive one-way
                    // with no reply parcel.
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_onNavigationColorChange: {
                    final int color;
                    color = data.readInt();
                    this.onNavigationColorChange(color);
                    return true;
                }
                case TRANSACTION_onIsFullScreenChange: {
                    final boolean isFullScreen;
                    // Booleans travel as ints, and any nonzero value reads as true, which matches
                    // the 1 or 0 the proxy writes.
                    isFullScreen = ((0 != data.readInt()));
                    this.onIsFullScreenChange(isFullScreen);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IFlipWindowStateListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void onNavigationColorChange(int color) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(color);
                    // FLAG_ONEWAY makes transact return without waiting for the listener, so no
                    // reply parcel is passed and a slow listener does not block the sender.
                    mRemote.transact(Stub.TRANSACTION_onNavigationColorChange, _data, null, FLAG_ONEWAY);
                } finally {
                    // The obtained parcel goes back to the pool even when transact throws.
                    _data.recycle();
                }
            }
            public void onIsFullScreenChange(boolean isFullScreen) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Encodes true as 1 and false as 0, which onTransact decodes.
                    _data.writeInt(((isFullScreen) ? (1) : (0)));
                    mRemote.transact(Stub.TRANSACTION_onIsFullScreenChange, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Default implementation that ignores all notifications.
     */
    public static class Default implements IFlipWindowStateListener {
        /**
         * Returns null, so a Default instance has no binder and cannot be sent to another process.
         */
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onIsFullScreenChange(boolean isFullScreen) throws RemoteException {
        }

        @Override
        public void onNavigationColorChange(int color) throws RemoteException {
        }
    }

    /**
     * Notify the client when the window's navigation color changes
     *
     * @param color The color of the window's navigation bar
     * @throws android.os.RemoteException
     */
    void onNavigationColorChange(int color) throws RemoteException;

    /**
     * Notify the client when the window's full screen state changes
     *
     * @param isFullScreen True if the window is in full screen
     * @throws android.os.RemoteException
     */
    void onIsFullScreenChange(boolean isFullScreen) throws RemoteException;
}

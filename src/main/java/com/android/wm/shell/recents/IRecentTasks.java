/*
 * Declares the client calls to the shell's recent-tasks binder and marshals them by hand.
 * Stub.asInterface wraps a binder, returning the object found by queryLocalInterface when it is an
 * IRecentTasks and a Proxy otherwise. Proxy writes the interface token and then the arguments in
 * the order the shell reads them, and transacts with the codes held in Stub.
 */
package com.android.wm.shell.recents;

import android.app.IApplicationThread;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.android.systemui.shared.recents.utilities.SdkVersion;
import com.android.wm.shell.util.GroupedRecentTaskInfo;
import com.android.wm.shell.util.GroupedRecentTaskInfoT;
import com.android.wm.shell.util.GroupedRecentTaskInfoU;
import com.miui.fliphome.gesture.animation.IGestureAnimationRunner;

/**
 * Client side of the shell's recent-tasks binder.
 */
public interface IRecentTasks extends IInterface {

    /** The recent tasks grouped as the shell shows them (split pairs together). */
    GroupedRecentTaskInfo[] getRecentTasks(int maxNum, int flags, int userId) throws RemoteException;

    /** One-way: starts the recents transition; the runner receives its callbacks. */
    void startRecentsTransition(PendingIntent intent, Intent fillIn, Bundle options, IApplicationThread appThread,
            IGestureAnimationRunner listener) throws RemoteException;

    public static abstract class Stub {
        /**
         * Written first in every request, and used as the key for the local lookup in asInterface.
         */
        static final String DESCRIPTOR = "com.android.wm.shell.recents.IRecentTasks";
        /** Transaction codes of the shell's interface. */
        static final int TRANSACTION_getRecentTasks = 4;
        /**
         * These codes must equal the shell's numbering; a wrong code routes the request to another
         * method of the shell.
         */
        static final int TRANSACTION_startRecentsTransition = 6;

        /** Wraps the shell's binder; null gives null. */
        public static IRecentTasks asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IRecentTasks) {
                return (IRecentTasks) iin;
            }
            return new Proxy(obj);
        }
    }

    class Proxy implements IRecentTasks {
        private final IBinder mRemote;

        Proxy(IBinder remote) {
            mRemote = remote;
        }

        @Override
        public IBinder asBinder() {
            return mRemote;
        }

        @Override
        public GroupedRecentTaskInfo[] getRecentTasks(int maxNum, int flags, int userId) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(Stub.DESCRIPTOR);
                data.writeInt(maxNum);
                data.writeInt(flags);
                data.writeInt(userId);
                // Flag 0 makes this a blocking call that waits for the reply parcel.
                mRemote.transact(Stub.TRANSACTION_getRecentTasks, data, reply, 0);
                // Rethrows any exception the shell wrote into the reply, before the array is read.
                reply.readException();
                // The base type reads nothing, so the entries are read in the layout of the
                // platform level.
                return reply.createTypedArray(SdkVersion.ATLEAST_U
                        ? GroupedRecentTaskInfoU.CREATOR : GroupedRecentTaskInfoT.CREATOR);
            } finally {
                // Runs on every path, including when transact or readException throws, so both
                // parcels are always returned to the pool.
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public void startRecentsTransition(PendingIntent intent, Intent fillIn, Bundle options,
                IApplicationThread appThread, IGestureAnimationRunner listener) throws RemoteException {
            Parcel data = Parcel.obtain();
            try {
                data.writeInterfaceToken(Stub.DESCRIPTOR);
                // writeTypedObject writes a presence marker before each object, so a null intent,
                // fill-in or options can be sent.
                data.writeTypedObject(intent, 0);
                data.writeTypedObject(fillIn, 0);
                data.writeTypedObject(options, 0);
                data.writeStrongInterface(appThread);
                // A null runner is sent as a null binder.
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                // One-way: returns without waiting, and no reply parcel is passed, so a failure on
                // the shell's side does not reach the caller.
                mRemote.transact(Stub.TRANSACTION_startRecentsTransition, data, null, IBinder.FLAG_ONEWAY);
            } finally {
                data.recycle();
            }
        }
    }
}

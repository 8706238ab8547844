/*
 * Declares the callbacks of a recents animation runner and a Binder stub that decodes the sender's
 * transactions into them. onTransact checks the interface token, reads each call's arguments in
 * the sender's order, and dispatches by platform level. On U and later that means the shell's
 * controller plus an extras bundle; before U it means the window manager's controller.
 * Implementers extend Stub and fill in the callbacks, and the Stub itself is the binder.
 */
package com.miui.fliphome.gesture.animation;

import android.graphics.Rect;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.RemoteAnimationTarget;
import android.window.TaskSnapshot;

import com.android.systemui.shared.recents.utilities.SdkVersion;
import com.android.wm.shell.recents.IRecentsAnimationController;

/**
 * The recents animation runner that the shell calls back during a recents transition. It has the
 * transaction layout of the platform's recents animation runner; from U on the shell sends its
 * own controller, before that the window manager's.
 */
public interface IGestureAnimationRunner extends IInterface {

    /**
     * Snapshots arrive as TaskSnapshot objects; the parameter type here leaves them as Object.
     */
    void onAnimationCanceled(int[] taskIds, Object[] taskSnapshots) throws RemoteException;

    void onAnimationStart(IRecentsAnimationController controller, RemoteAnimationTarget[] apps,
            RemoteAnimationTarget[] wallpapers, Rect homeContentInsets, Rect minimizedHomeBounds,
            Bundle extras) throws RemoteException;

    void onAnimationStart(android.view.IRecentsAnimationController controller,
            RemoteAnimationTarget[] apps, RemoteAnimationTarget[] wallpapers,
            Rect homeContentInsets, Rect minimizedHomeBounds) throws RemoteException;

    void onAnimationStart(GestureAnimationControllerCompat controller, RemoteAnimationTarget[] apps,
            RemoteAnimationTarget[] wallpapers, Rect homeContentInsets, Rect minimizedHomeBounds,
            Bundle extras) throws RemoteException;

    void onTasksAppeared(RemoteAnimationTarget[] apps) throws RemoteException;

    abstract class Stub extends Binder implements IGestureAnimationRunner {
        /**
         * Must equal the token the sender writes, or enforceInterface throws and the call fails;
         * the platform level decides which runner interface is expected.
         */
        private static final String DESCRIPTOR = SdkVersion.ATLEAST_U
                ? "com.android.wm.shell.recents.IRecentsAnimationRunner"
                : "android.view.IRecentsAnimationRunner";
        /**
         * These codes must match the sender's method order; FIRST_CALL_TRANSACTION itself has no
         * case and falls through to Binder.onTransact.
         */
        static final int TRANSACTION_onAnimationCanceled = FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onAnimationStart = FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onTasksAppeared = FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            // Lets queryLocalInterface return this object to callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Answers binder's descriptor query, which reports the interface this object
                    // implements.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onAnimationCanceled: {
                    data.enforceInterface(DESCRIPTOR);
                    // Either array may be null if the sender wrote null in its place.
                    int[] taskIds = data.createIntArray();
                    TaskSnapshot[] snapshots = data.createTypedArray(TaskSnapshot.CREATOR);
                    onAnimationCanceled(taskIds, snapshots);
                    return true;
                }
                case TRANSACTION_onAnimationStart: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads must follow the sender's write order exactly; reading one field out of
                    // order would misread every field after it.
                    IBinder controller = data.readStrongBinder();
                    RemoteAnimationTarget[] apps = data.createTypedArray(RemoteAnimationTarget.CREATOR);
                    RemoteAnimationTarget[] wallpapers =
                            data.createTypedArray(RemoteAnimationTarget.CREATOR);
                    Rect homeContentInsets = data.readTypedObject(Rect.CREATOR);
                    Rect minimizedHomeBounds = data.readTypedObject(Rect.CREATOR);
                    // The extras bundle is read only on U and later, the same level that decides
                    // the controller type.
                    if (SdkVersion.ATLEAST_U) {
                        Bundle extras = data.readTypedObject(Bundle.CREATOR);
                        // asInterface wraps the remote binder in a proxy, or returns the local
                        // object when the controller lives in this process.
                        onAnimationStart(IRecentsAnimationController.Stub.asInterface(controller),
                                apps, wallpapers, homeContentInsets, minimizedHomeBounds, extras);
                    } else {
                        onAnimationStart(
                                android.view.IRecentsAnimationController.Stub.asInterface(controller),
                                apps, wallpapers, homeContentInsets, minimizedHomeBounds);
                    }
                    return true;
                }
                case TRANSACTION_onTasksAppeared:
                    data.enforceInterface(DESCRIPTOR);
                    onTasksAppeared(data.createTypedArray(RemoteAnimationTarget.CREATOR));
                    return true;
                default:
                    // Unknown codes go to Binder.onTransact, which returns false for codes it does
                    // not handle.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}

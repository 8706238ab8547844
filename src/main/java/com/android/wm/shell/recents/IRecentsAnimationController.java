package com.android.wm.shell.recents;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * The shell's controller of a running recents animation, as handed to the recents runner. Only the
 * binder is carried here; callers talk to it through their own controller facade.
 */
public interface IRecentsAnimationController extends IInterface {

    public static abstract class Stub extends Binder implements IRecentsAnimationController {
        static final String DESCRIPTOR = "com.android.wm.shell.recents.IRecentsAnimationController";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object when the binder lives in this process; otherwise a proxy holding the
         * binder. A null binder gives null.
         */
        public static IRecentsAnimationController asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IRecentsAnimationController) {
                return (IRecentsAnimationController) iin;
            }
            return () -> obj;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

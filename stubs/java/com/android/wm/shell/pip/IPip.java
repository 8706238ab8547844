// Stand-in for the shell's picture-in-picture binder interface: only the call the launcher makes.
// The shell's transaction layout is not carried, so asInterface gives no proxy.
package com.android.wm.shell.pip;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPip extends IInterface {

    /** Asks the shell to fade, not move, the PiP window in the next transition. */
    void setPipAnimationTypeToAlpha() throws RemoteException;

    abstract class Stub {
        public static IPip asInterface(IBinder binder) {
            return null;
        }
    }
}

// Stand-in for the platform's activity observer interface: the system reports activity lifecycle
// changes to it. Android has no registration method for it, so nothing calls it on this phone.
package android.app;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMiuiActivityObserver extends IInterface {
    String DESCRIPTOR = "android.app.IMiuiActivityObserver";

    void activityIdle(Intent intent) throws RemoteException;

    void activityResumed(Intent intent) throws RemoteException;

    void activityPaused(Intent intent) throws RemoteException;

    void activityStopped(Intent intent) throws RemoteException;

    void activityDestroyed(Intent intent) throws RemoteException;

    abstract class Stub extends Binder implements IMiuiActivityObserver {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

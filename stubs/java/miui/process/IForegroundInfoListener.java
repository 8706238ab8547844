// Stand-in for the platform's listener for foreground app changes (an AIDL-style interface).
package miui.process;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IForegroundInfoListener extends IInterface {
    String DESCRIPTOR = "miui.process.IForegroundInfoListener";

    void onForegroundInfoChanged(ForegroundInfo foregroundInfo) throws RemoteException;

    /**
     * Unlike an AIDL Stub, remote calls never reach onForegroundInfoChanged here.
     */
    abstract class Stub extends Binder implements IForegroundInfoListener {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

// Stand-in for SystemUI's overview proxy interface: the binder SystemUI gets when it binds the
// launcher's quickstep service, through which it hands over its shell binders and reports its
// system UI state. SystemUI's transaction layout is not carried, so no call arrives through it.
package com.android.systemui.shared.recents;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

public interface IOverviewProxy extends IInterface {

    /** The bundle holds the shell binders under the KEY_EXTRA_* names. */
    void onInitialize(Bundle params);

    void onSystemUiStateChanged(int stateFlags);

    String KEY_EXTRA_SHELL_RECENT_TASKS = "extra_shell_recent_tasks";
    String KEY_EXTRA_SHELL_SHELL_TRANSITIONS = "extra_shell_shell_transitions";
    String KEY_EXTRA_SHELL_PIP = "extra_shell_pip";

    abstract class Stub extends Binder implements IOverviewProxy {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

package com.miui.fliphome.testing;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.UserHandle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Robolectric shadows registerReceiverAsUser only without the flags argument; the platform's
 * six-argument form (used by BroadcastManager) registers the same receiver.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ShadowContextImplAllUsers extends ShadowContextImpl {
    @Implementation
    protected Intent registerReceiverAsUser(BroadcastReceiver receiver, UserHandle user,
            IntentFilter filter, String permission, Handler scheduler, int flags) {
        return registerReceiverAsUser(receiver, user, filter, permission, scheduler);
    }
}

package com.miui.fliphome;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.UserHandle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Robolectric's ContextImpl shadow knows registerReceiverAsUser only without the flags argument
 * (API 33+ adds it); the framework's own version reaches no activity manager here and registers
 * nothing. This takes the flags form to the one Robolectric handles, as the platform would.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ShadowContextImplAsUser extends ShadowContextImpl {
    @Implementation
    protected Intent registerReceiverAsUser(BroadcastReceiver receiver, UserHandle user,
            IntentFilter filter, String broadcastPermission, Handler scheduler, int flags) {
        return registerReceiverAsUser(receiver, user, filter, broadcastPermission, scheduler);
    }
}

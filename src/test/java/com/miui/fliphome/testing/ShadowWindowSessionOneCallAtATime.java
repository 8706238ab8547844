package com.miui.fliphome.testing;

import android.view.IWindowSession;
import android.view.WindowManagerGlobal;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWindowManagerGlobal;

/**
 * Robolectric's window session keeps its windows in a plain map, while the app adds, lays out and
 * removes the back stubs' windows on their own thread (TouchInteractionService.BACKGROUND_EXECUTOR)
 * as the main thread does its own, which a phone's window manager allows. The session here takes
 * one call at a time.
 */
@Implements(value = WindowManagerGlobal.class, isInAndroidSdk = false)
public class ShadowWindowSessionOneCallAtATime extends ShadowWindowManagerGlobal {
    private static IWindowSession sSession;
    private static IWindowSession sOneAtATime;

    @Implementation
    protected static synchronized IWindowSession getWindowSession() {
        IWindowSession session = ShadowWindowManagerGlobal.getWindowSession();
        if (session != sSession) {
            sSession = session;
            sOneAtATime = (IWindowSession) Proxy.newProxyInstance(IWindowSession.class.getClassLoader(),
                    new Class<?>[] {IWindowSession.class}, (proxy, method, args) -> {
                        synchronized (session) {
                            try {
                                return method.invoke(session, args);
                            } catch (InvocationTargetException e) {
                                throw e.getCause();
                            }
                        }
                    });
        }
        return sOneAtATime;
    }
}

/*
 * Callbacks for a back gesture: start, progress, cancel and invoke, plus the back navigation info
 * the implementer provides.
 */
package com.miui.fliphome.gesture;

public interface OnBackInvokedCallbackInterface {

    void onBackInvoke();

    void onBackStart(float touchX, float touchY, float progress, float velocityX, float velocityY, int triggerBack, Object transitionTarget);

    void onBackProgressed(float touchX, float touchY, float progress, float velocityX, float velocityY, int triggerBack, Object transitionTarget);

    void onBackCancelled();

    Object getBackNavigationInfo();
}

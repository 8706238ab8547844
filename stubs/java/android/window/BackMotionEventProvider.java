// Stand-in for the platform's shim over the hidden android.window.BackMotionEvent: gives its class
// and builds one from the gesture's touch values.
package android.window;

import android.view.RemoteAnimationTarget;

public class BackMotionEventProvider {
    public static Class<?> getBackMotionEventClass() {
        return BackMotionEvent.class;
    }

    /**
     * The event also carries whether releasing now would trigger back; the gesture does not say,
     * so it is false. The departing target must be a RemoteAnimationTarget or null.
     */
    public static Object getInstance(float touchX, float touchY, float progress, float velocityX,
            float velocityY, int swipeEdge, Object departingAnimationTarget) {
        return new BackMotionEvent(touchX, touchY, progress, velocityX, velocityY, false, swipeEdge,
                (RemoteAnimationTarget) departingAnimationTarget);
    }
}

// Stand-in for the UI library's animation listener; toTag is the tag of the target state.
package miuix.animation.listener;

import java.util.Collection;

public class TransitionListener {
    public void onBegin(Object toTag) {
    }

    /** Called on every frame with the values just applied. */
    public void onUpdate(Object toTag, Collection<UpdateInfo> updateList) {
    }

    public void onComplete(Object toTag) {
    }

    /** Called when the animation is stopped before its end, or all its properties are taken over. */
    public void onCancel(Object toTag) {
    }
}

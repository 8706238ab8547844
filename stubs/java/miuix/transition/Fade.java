// Stand-in for the UI library's Fade: a MiuixTransition that fades appearing views in (mode IN).
package miuix.transition;

import android.view.View;
import android.view.ViewGroup;

import miuix.animation.Folme;
import miuix.animation.controller.AnimState;
import miuix.animation.property.ViewProperty;

public class Fade extends MiuixTransition {
    public static final int IN = 1;
    public static final int OUT = 2;

    private final int mMode;

    public Fade(int mode) {
        mMode = mode;
    }

    /** Hook for subclasses that record the same values in both captures; a fade needs none. */
    public void captureValues(TransitionValues transitionValues) {
    }

    public int getMode() {
        return mMode;
    }

    /** A view appears: it is made transparent now and fades in when the transition runs. */
    public void onAppear(ViewGroup sceneRoot, View view, TransitionValues startValues,
            TransitionValues endValues) {
        AnimState start = new AnimState().add(ViewProperty.ALPHA, 0f);
        AnimState end = new AnimState().add(ViewProperty.ALPHA, 1f);
        Folme.useAt(view).state().setTo(start);
        addTransitionRunner(new TransitionRunner(view, start, end, getAnimConfig()));
    }
}

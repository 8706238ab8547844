// Stand-in for the UI library's SineEaseInOutInterpolator: sine ease in and out.
package miuix.view.animation;

import android.view.animation.Interpolator;

public class SineEaseInOutInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float t) {
        return (float) (-0.5 * (Math.cos(Math.PI * t) - 1));
    }
}

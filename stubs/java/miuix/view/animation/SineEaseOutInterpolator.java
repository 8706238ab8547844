// Stand-in for the UI library's SineEaseOutInterpolator: sine ease out.
package miuix.view.animation;

import android.view.animation.Interpolator;

public class SineEaseOutInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float t) {
        return (float) Math.sin(t * Math.PI / 2);
    }
}

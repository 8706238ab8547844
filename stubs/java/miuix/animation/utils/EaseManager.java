// Stand-in for the UI library's ease catalogue: springs and timed curves.
package miuix.animation.utils;

public final class EaseManager {
    /** Spring: factors are the damping ratio and the response (period in seconds). */
    public static final int STYLE_SPRING = -2;
    /** Timed linear curve: factor is the duration in ms. */
    public static final int STYLE_LINEAR = 1;

    private EaseManager() {
    }

    /**
     * style -2 is a spring (damping, response); style 0 and 1 run linearly, any other style eases
     * out (decelerates); for timed styles the first factor is the duration in ms.
     */
    public static EaseStyle getStyle(int style, float... factors) {
        return new EaseStyle(style, factors);
    }

    public static class EaseStyle {
        private static final double REST = 0.001;

        public final int style;
        public final float[] factors;
        private final long mDuration;

        public EaseStyle(int style, float... factors) {
            this.style = style;
            this.factors = factors;
            if (style < 0) {
                long t = 0;
                while (t < 10_000 && springRemainder(t) > REST) {
                    t += 8;
                }
                mDuration = t;
            } else {
                mDuration = factors.length > 0 ? (long) factors[0] : 300;
            }
        }

        /** Time in ms until the value has settled at its end. */
        public long getDuration() {
            return mDuration;
        }

        /** Progress (0 at start, 1 at the end; a spring may overshoot) after ms milliseconds. */
        public double getValue(long ms) {
            if (ms >= mDuration) {
                return 1;
            }
            if (ms <= 0) {
                return 0;
            }
            if (style < 0) {
                return 1 - springOffset(ms);
            }
            double x = (double) ms / mDuration;
            return style == 0 || style == STYLE_LINEAR ? x : 1 - (1 - x) * (1 - x);
        }

        private double damping() {
            return factors.length > 0 ? factors[0] : 1;
        }

        private double omega() {
            return 2 * Math.PI / (factors.length > 1 ? factors[1] : 0.3);
        }

        /** Distance left to the end of a unit spring step released at rest. */
        private double springOffset(long ms) {
            double t = ms / 1000.0;
            double zeta = damping();
            double w = omega();
            if (zeta < 1) {
                double wd = w * Math.sqrt(1 - zeta * zeta);
                return Math.exp(-zeta * w * t) * (Math.cos(wd * t) + zeta * w / wd * Math.sin(wd * t));
            }
            return (1 + w * t) * Math.exp(-w * t);
        }

        /** Bound of the distance left from ms on (the oscillation's envelope). */
        private double springRemainder(long ms) {
            double t = ms / 1000.0;
            double zeta = damping();
            double w = omega();
            if (zeta < 1) {
                double wd = w * Math.sqrt(1 - zeta * zeta);
                return Math.exp(-zeta * w * t) * (1 + zeta * w / wd);
            }
            return (1 + w * t) * Math.exp(-w * t);
        }
    }
}

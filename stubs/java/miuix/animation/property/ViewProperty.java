// Stand-in for the UI library's float animation property of a View, with the common constants.
package miuix.animation.property;

import android.view.View;
import android.view.ViewGroup;

public abstract class ViewProperty {
    public static final ViewProperty X = new ViewProperty("x") {
        @Override
        public void setValue(View view, float value) {
            view.setX(value);
        }

        @Override
        public float getValue(View view) {
            return view.getX();
        }
    };

    public static final ViewProperty TRANSLATION_Y = new ViewProperty("translationY") {
        @Override
        public void setValue(View view, float value) {
            view.setTranslationY(value);
        }

        @Override
        public float getValue(View view) {
            return view.getTranslationY();
        }
    };

    public static final ViewProperty SCALE_X = new ViewProperty("scaleX") {
        @Override
        public void setValue(View view, float value) {
            view.setScaleX(value);
        }

        @Override
        public float getValue(View view) {
            return view.getScaleX();
        }
    };

    public static final ViewProperty SCALE_Y = new ViewProperty("scaleY") {
        @Override
        public void setValue(View view, float value) {
            view.setScaleY(value);
        }

        @Override
        public float getValue(View view) {
            return view.getScaleY();
        }
    };

    /** Alpha, held within 0..1 when a spring overshoots. */
    public static final ViewProperty ALPHA = new ViewProperty("alpha") {
        @Override
        public void setValue(View view, float value) {
            view.setAlpha(Math.max(0f, Math.min(1f, value)));
        }

        @Override
        public float getValue(View view) {
            return view.getAlpha();
        }
    };

    /** Alpha that also makes the view INVISIBLE at 0 and VISIBLE above it. */
    public static final ViewProperty AUTO_ALPHA = new ViewProperty("autoAlpha") {
        @Override
        public void setValue(View view, float value) {
            ALPHA.setValue(view, value);
            int visibility = value > 0f ? View.VISIBLE : View.INVISIBLE;
            if (view.getVisibility() != visibility) {
                view.setVisibility(visibility);
            }
        }

        @Override
        public float getValue(View view) {
            return view.getVisibility() == View.VISIBLE ? view.getAlpha() : 0f;
        }
    };

    public static final ViewProperty Z = new ViewProperty("z") {
        @Override
        public void setValue(View view, float value) {
            view.setZ(value);
        }

        @Override
        public float getValue(View view) {
            return view.getZ();
        }
    };

    /** Height through the layout params; reads the laid-out height. */
    public static final ViewProperty HEIGHT = new ViewProperty("height") {
        @Override
        public void setValue(View view, float value) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params != null) {
                params.height = Math.round(value);
                view.setLayoutParams(params);
            }
        }

        @Override
        public float getValue(View view) {
            return view.getHeight();
        }
    };

    private final String mName;

    public ViewProperty(String name) {
        mName = name;
    }

    public abstract void setValue(View view, float value);

    public abstract float getValue(View view);

    public String getName() {
        return mName;
    }

    @Override
    public String toString() {
        return mName;
    }
}

// Stand-in for the UI library's extra View properties.
package miuix.animation.property;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

public final class ViewPropertyExt {
    /** Background color (ARGB int), animated channel by channel; a non-color background reads 0. */
    public static final BackgroundProperty BACKGROUND = new BackgroundProperty();

    private ViewPropertyExt() {
    }

    public static final class BackgroundProperty extends ViewProperty implements IIntValueProperty<View> {
        BackgroundProperty() {
            super("background");
        }

        @Override
        public void setIntValue(View view, int color) {
            view.setBackgroundColor(color);
        }

        @Override
        public int getIntValue(View view) {
            Drawable background = view.getBackground();
            return background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : 0;
        }

        @Override
        public void setValue(View view, float value) {
            setIntValue(view, (int) value);
        }

        @Override
        public float getValue(View view) {
            return getIntValue(view);
        }
    }
}

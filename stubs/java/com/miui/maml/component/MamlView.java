/*
 * Stand-in for the animation-markup library's MamlView: a FrameLayout that runs one markup widget
 * from a resource folder. With no markup engine here it draws nothing of its own; it takes the
 * lifecycle, variable and command calls the app makes. Child views that subclasses add are laid
 * out as in any FrameLayout.
 */
package com.miui.maml.component;

import android.content.Context;
import android.widget.FrameLayout;

public class MamlView extends FrameLayout {
    /**
     * @param resPath the widget's resource folder, or null for a view that hosts no markup
     * @param config  an engine option that callers pass as null
     */
    public MamlView(Context context, String resPath, Object config, int widgetId, boolean useCache, String type) {
        super(context);
    }

    public void putVariableNumber(String name, double value) {
    }

    public void sendCommand(String command) {
    }

    public void requestUpdate() {
    }

    public void onResume() {
    }

    public void onPause() {
    }
}

/*
 * Stand-in for the animation-markup library's MiAdvancedView: a view that renders markup content.
 * This one draws nothing of its own; it only takes the resume and pause calls the app makes.
 */
package com.miui.maml;

import android.content.Context;
import android.view.View;

public class MiAdvancedView extends View {

    public MiAdvancedView(Context context) {
        super(context);
    }

    public void onResume() {
    }

    public void onPause() {
    }
}

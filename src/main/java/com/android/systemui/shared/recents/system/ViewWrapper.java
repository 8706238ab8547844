package com.android.systemui.shared.recents.system;

import android.view.View;

/**
 * Sets a view's frame directly, without a layout pass.
 */
public class ViewWrapper {

    public static void set(View view, int left, int top, int right, int bottom) {
        view.setLeftTopRightBottom(left, top, right, bottom);
    }
}

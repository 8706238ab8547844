package com.miui.fliphome.recents.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Holds the texts drawn around the task stack (memory info and the like). */
public class RecentsDecorations extends FrameLayout {

    public RecentsDecorations(Context context) {
        super(context);
    }

    public RecentsDecorations(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecentsDecorations(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

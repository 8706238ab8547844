package com.miui.fliphome.recents.util;

/** Where a touch sat relative to a view: 1 left half, 4 right half. */
public class RelativePosition {
    private int mPosition;

    public void setPosition(int position) {
        mPosition = position;
    }

    public int getPosition() {
        return mPosition;
    }
}

package com.miui.fliphome.common;

/**
 * A mutable boolean that several calls can share, for example a flag cleared by the first of a
 * run of calls.
 */
public class BooleanValue {
    private boolean mValue;

    public BooleanValue(boolean value) {
        mValue = value;
    }

    public boolean getValue() {
        return mValue;
    }

    public void setValue(boolean value) {
        mValue = value;
    }
}

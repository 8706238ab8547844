package com.android.hideapi;

import android.window.TransitionInfo;

/**
 * Holds a TransitionInfo whose surfaces must be released once its transition is finished.
 */
public class TransitionInfoExpose {
    private final TransitionInfo mInfo;

    private TransitionInfoExpose(TransitionInfo info) {
        mInfo = info;
    }

    public static TransitionInfoExpose box(TransitionInfo info) {
        return new TransitionInfoExpose(info);
    }

    public TransitionInfo unbox() {
        return mInfo;
    }

    /** Releases the root leashes and the leashes of all changes. */
    public void releaseAllSurfaces() {
        mInfo.releaseAllSurfaces();
    }
}

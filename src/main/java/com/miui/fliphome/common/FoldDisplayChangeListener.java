/*
 * Receives fold state changes for a display: its id and folded flag.
 */
package com.miui.fliphome.common;

public interface FoldDisplayChangeListener {
    void onDisplayFoldChanged(int displayId, boolean isFolded);
}

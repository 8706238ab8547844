/*
 * Callbacks a background component receives on desk, app color, UI mode, rotation, full-screen,
 * home-to-app and recycle events.
 */
package com.miui.fliphome.widget;

public interface IBackgroundStatus {
    void onDeskChanged(boolean isDesk);

    void onAppColorChanged(int appColor);

    void onUiModeChanged();

    void onRotationChanged(int degree);

    void onHomeToApp();

    void onFullScreenChanged(boolean isFullScreen);

    void onRecycled();
}

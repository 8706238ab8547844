/*
 * Root frame of the launcher UI. It applies or clears a container blur on every layout pass and
 * shifts itself sideways depending on display rotation and cutout side. Both constructors set the
 * same top padding. The shift is computed again when the view attaches to a window and on each
 * configuration change, so it follows rotation.
 */
package com.miui.fliphome.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.miui.fliphome.R;
import com.miui.fliphome.utils.BlurColorUtil;
import com.miui.fliphome.utils.BlurUtilities;
import com.miui.fliphome.utils.DeviceConfig;

public class LauncherRootView extends FrameLayout {
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The blur is set on the root view rather than this view, and it is decided again on each
        // layout, so a change in blur support is picked up on the next pass.
        if (BlurColorUtil.isSupportBlur(getContext())) {
            BlurUtilities.setContainerBlur(getRootView(), 2, true, getResources().getDimensionPixelSize(R.dimen.shortcut_menu_layer_blur_radius));
        } else {
            BlurUtilities.clearAllBlur(getRootView());
        }
    }

    public LauncherRootView(Context context) {
        super(context);
        init();
    }

    public LauncherRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        // setPadding takes raw pixels, so this is a 50 px top inset whatever the screen density.
        setPadding(0,50,0,0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        refreshTranslation();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshTranslation();
    }

    private void refreshTranslation(){
        boolean cutoutLeftForRotation0 = DeviceConfig.INSTANCE.isCutoutLeftForRotation0();
        // Runs after super.onAttachedToWindow, when the view has a display to ask for its
        // rotation.
        int rotation = getDisplay().getRotation();
        // Worked case: rotation 0 with a left cutout shifts by 398 px, and any other rotation with
        // a left cutout gives 0. Without a left cutout it is the reverse, so the shift applies
        // exactly when the two conditions agree.
        if (rotation == 0){
            setTranslationX(cutoutLeftForRotation0 ? 398f : 0f);
        }else {
            setTranslationX(cutoutLeftForRotation0 ? 0 : 398);
        }
    }

}

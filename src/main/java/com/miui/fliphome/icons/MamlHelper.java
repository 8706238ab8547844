/*
 * Each public method checks for a LayerAdaptiveIconDrawable and, if it is one, calls the matching
 * method on every layer that layers() collects. Other drawables go to MamlUtils: onResume and
 * onPause pass theirs on unchecked, while onPresent skips null and sends the "present" command.
 */
package com.miui.fliphome.icons;

import android.graphics.drawable.Drawable;

import com.miui.fliphome.utils.MamlUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Resumes, pauses and presents animated ("fancy") icons. A LayerAdaptiveIconDrawable passes the
 * call to each of its layers; null and plain drawables are ignored.
 */
public class MamlHelper {
    public static void onResume(Drawable drawable) {
        if (drawable instanceof LayerAdaptiveIconDrawable) {
            for (LayerAdaptiveIconDrawable.Layer layer : layers((LayerAdaptiveIconDrawable) drawable)) {
                layer.onResume();
            }
        } else {
            MamlUtils.onResume(drawable);
        }
    }

    public static void onPause(Drawable drawable) {
        if (drawable instanceof LayerAdaptiveIconDrawable) {
            for (LayerAdaptiveIconDrawable.Layer layer : layers((LayerAdaptiveIconDrawable) drawable)) {
                layer.onPause();
            }
        } else {
            MamlUtils.onPause(drawable);
        }
    }

    public static void onPresent(Drawable drawable) {
        if (drawable instanceof LayerAdaptiveIconDrawable) {
            for (LayerAdaptiveIconDrawable.Layer layer : layers((LayerAdaptiveIconDrawable) drawable)) {
                layer.onPresent();
            }
        } else if (drawable != null) {
            // Plain drawables are presented as the command string "present".
            MamlUtils.onCommand(drawable, "present");
        }
    }

    /**
     * A new list on each call: the background layer first, then the foreground layers in their own
     * order.
     */
    private static List<LayerAdaptiveIconDrawable.Layer> layers(
            LayerAdaptiveIconDrawable drawable) {
        ArrayList<LayerAdaptiveIconDrawable.Layer> layers = new ArrayList<>();
        // Either part may be absent, so a null background or foreground list is skipped rather
        // than added.
        if (drawable.getBackgroundLayer() != null) {
            layers.add(drawable.getBackgroundLayer());
        }
        if (drawable.getForegroundLayers() != null) {
            layers.addAll(drawable.getForegroundLayers());
        }
        return layers;
    }
}

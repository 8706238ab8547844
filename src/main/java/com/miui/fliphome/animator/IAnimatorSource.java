/*
 * Gives animators the views to animate and a parent view to post work on.
 */
package com.miui.fliphome.animator;

import android.view.View;

import java.util.List;

public interface IAnimatorSource {

    List<View> getAnimatorViews();

    View getGroupView();
}

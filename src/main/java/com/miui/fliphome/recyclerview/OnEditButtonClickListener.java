/*
 * Callback receiving the shortcut whose edit button was clicked.
 */
package com.miui.fliphome.recyclerview;

import com.miui.fliphome.shortcut.ShortcutInfo;

public interface OnEditButtonClickListener {
    void onEditButtonClick(ShortcutInfo info);
}

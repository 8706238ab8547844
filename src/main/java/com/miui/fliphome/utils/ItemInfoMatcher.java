/*
 * Predicates over app entries. ofUser builds one that accepts an entry when its user equals the
 * given handle, ignoring the component name passed alongside.
 */
package com.miui.fliphome.utils;

import android.content.ComponentName;
import android.os.UserHandle;

import com.miui.fliphome.shortcut.ShortcutInfo;

/**
 * Selects app entries, for example all entries of one user.
 */
public abstract class ItemInfoMatcher {
    public abstract boolean matches(ShortcutInfo info, ComponentName cn);

    public static ItemInfoMatcher ofUser(UserHandle user) {
        return new ItemInfoMatcher() {
            @Override
            public boolean matches(ShortcutInfo info, ComponentName cn) {
                return info.getUser().equals(user);
            }
        };
    }
}

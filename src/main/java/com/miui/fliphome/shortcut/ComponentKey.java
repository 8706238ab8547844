/*
 * Identifies a component for one user and one shortcut type, so it can be used as a hash key. The
 * hash is computed once at construction from all three fields, and equals compares the same three
 * fields, so equal keys share a hash.
 */
package com.miui.fliphome.shortcut;

import android.content.ComponentName;
import android.os.UserHandle;

import com.miui.fliphome.apps.UserManagerCompat;

import java.util.Arrays;

public class ComponentKey {
    public final ComponentName componentName;
    public final UserHandle user;
    public final ShortcutType shortcutType;

    private final int mHashCode;

    public ComponentKey(final ComponentName componentName, final UserHandle user) {
        this(componentName, user, ShortcutType.APP);
    }

    public ComponentKey(final ComponentName componentName, final UserHandle user, final ShortcutType shortcutType) {
        this.componentName = componentName;
        this.user = user;
        this.shortcutType = shortcutType;
        // The fields are final, so the cached hash stays valid; Arrays.hashCode also accepts null
        // elements.
        mHashCode = Arrays.hashCode(new Object[] {componentName, user, shortcutType});
    }

    @Override
    public int hashCode() {
        return mHashCode;
    }

    @Override
    public boolean equals(final Object o) {
        ComponentKey other = (ComponentKey) o;
        return other.componentName.equals(componentName) && other.user.equals(user) && other.shortcutType.equals(shortcutType);
    }

    @Override
    public String toString() {
        // Gives package, class, user id and shortcut type separated by slashes, or a fixed text
        // when the component is null.
        return (componentName == null)
                ? "ComponentName is NULL"
                : componentName.getPackageName() + "/" + componentName.getClassName() + "/" + UserManagerCompat.getInstance().getUserIdentifier(user) +
                "/" + shortcutType;
    }

    public int hashCodeForPackageAndUser() {
        // Only the package name and user go in, so keys differing in class name or shortcut type
        // give the same value here.
        PackageAndUser packageAndUser = new PackageAndUser(componentName.getPackageName(), user);
        return packageAndUser.hashCode();
    }
}

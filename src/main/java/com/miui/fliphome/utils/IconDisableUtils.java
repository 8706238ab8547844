package com.miui.fliphome.utils;

import com.miui.fliphome.shortcut.ShortcutInfo;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Disable bits of ShortcutInfo.runtimeStatusFlags, and the quiet-mode state per user serial
 * number. An entry with any disable bit is shown greyed.
 */
public class IconDisableUtils {
    public static final int FLAG_DISABLED_SUSPENDED = 4;
    /** Set for apps of a user in quiet mode (work mode off). */
    public static final int FLAG_DISABLED_QUIET_USER = 8;

    private static final ConcurrentHashMap<Long, Boolean> sQuietMode = new ConcurrentHashMap<>();

    public static void clearQuietMode() {
        sQuietMode.clear();
    }

    public static void setQuietMode(long userSerial, boolean quiet) {
        sQuietMode.put(userSerial, quiet);
    }

    public static boolean isQuietMode(long userSerial) {
        return Boolean.TRUE.equals(sQuietMode.get(userSerial));
    }

    public static boolean hasDisableFlag(int flags) {
        return (flags & (FLAG_DISABLED_SUSPENDED | FLAG_DISABLED_QUIET_USER)) != 0;
    }

    public static void addSuspendedFlag(ShortcutInfo info) {
        info.setRuntimeStatusFlags(info.getRuntimeStatusFlags() | FLAG_DISABLED_SUSPENDED);
    }

    public static void removeSuspendedFlag(ShortcutInfo info) {
        info.setRuntimeStatusFlags(info.getRuntimeStatusFlags() & ~FLAG_DISABLED_SUSPENDED);
    }
}

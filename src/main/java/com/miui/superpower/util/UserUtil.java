package com.miui.superpower.util;

import android.os.UserHandle;

public class UserUtil {
    /** The second-space (XSpace) user. */
    private static final int XSPACE_USER_ID = 999;

    private UserUtil() {}

    public static UserHandle getUserHandle(int userId) {
        return UserHandle.of(userId);
    }

    /**
     * Whether this process runs as the second-space user.
     */
    public static boolean isXspace() {
        return UserHandle.myUserId() == XSPACE_USER_ID;
    }
}

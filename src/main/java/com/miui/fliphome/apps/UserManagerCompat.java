package com.miui.fliphome.apps;

import android.content.Context;
import android.os.Process;
import android.os.UserHandle;
import android.os.UserManager;

import com.miui.fliphome.FlipApplication;

import java.util.List;

/**
 * Singleton wrapper of UserManager. The app identifies users by serial number; the "uid" of an
 * entry is that serial number.
 */
public class UserManagerCompat {
    private static volatile UserManagerCompat sInstance;

    private final UserManager mUserManager;

    private UserManagerCompat(Context context) {
        mUserManager = context.getSystemService(UserManager.class);
    }

    public static UserManagerCompat getInstance() {
        if (sInstance == null) {
            synchronized (UserManagerCompat.class) {
                if (sInstance == null) {
                    sInstance = new UserManagerCompat(FlipApplication.getInstance());
                }
            }
        }
        return sInstance;
    }

    public long getSerialNumberForUser(UserHandle user) {
        return mUserManager.getSerialNumberForUser(user);
    }

    /** The same serial number, which the app uses as the user's "uid". */
    public long getUidForUserHandle(UserHandle user) {
        return getSerialNumberForUser(user);
    }

    /** Never null: an unknown serial number gives the current user. */
    public UserHandle getUserForSerialNumber(long serialNumber) {
        UserHandle user = mUserManager.getUserForSerialNumber(serialNumber);
        return user != null ? user : Process.myUserHandle();
    }

    /** The profile with that user id, or null when there is none. */
    public UserHandle getUserForUserId(int userId) {
        for (UserHandle user : getUserProfiles()) {
            if (user.getIdentifier() == userId) {
                return user;
            }
        }
        return null;
    }

    public int getUserIdentifier(UserHandle user) {
        return user.getIdentifier();
    }

    public List<UserHandle> getUserProfiles() {
        return mUserManager.getUserProfiles();
    }

    public boolean isQuietModeEnabled(UserHandle user) {
        return mUserManager.isQuietModeEnabled(user);
    }

    public boolean isUserUnlocked(UserHandle user) {
        return mUserManager.isUserUnlocked(user);
    }
}

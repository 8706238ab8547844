/*
 * All state is static: the flag is filled lazily on the first isUserSetupComplete call or on an
 * observer change, and regisUserSetupComplete attaches the observer to the caller's handler.
 */
package com.miui.fliphome.recents;

import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

import com.miui.fliphome.FlipApplication;

/**
 * Caches the value of Settings.Secure user_setup_complete and keeps it up to date
 * through a ContentObserver.
 */
public class UserSetupCompleteHelper {
    private static final String USER_SETUP_COMPLETE = "user_setup_complete";
    /**
     * False until a read succeeds.
     */
    private static boolean sUserSetupComplete;
    /**
     * Set only after a successful read, so while the application instance is null
     * isUserSetupComplete returns false and tries again on the next call.
     */
    private static boolean sIsInit;
    private static ContentObserver sUserSetupCompleteObserver;

    public static void updateUserSetupComplete(){
        if(FlipApplication.getInstance() != null) {
            // Any nonzero value means complete; a missing setting defaults to 0, which is false.
            sUserSetupComplete = Settings.Secure.getInt(FlipApplication.getInstance().getContentResolver(), USER_SETUP_COMPLETE, 0) != 0;
            sIsInit = true;
        }
    }

    public static void regisUserSetupComplete(Handler handler) {
        // The observer is created with the first handler passed in; later calls reuse it and
        // register it again.
        if(sUserSetupCompleteObserver == null) {
            sUserSetupCompleteObserver = new ContentObserver(handler) {
                @Override
                public void onChange(boolean selfChange) {
                    updateUserSetupComplete();
                }
            };
        }
        FlipApplication.getInstance().getContentResolver().registerContentObserver(Settings.Secure.getUriFor(USER_SETUP_COMPLETE), false, sUserSetupCompleteObserver);
    }

    public static boolean isUserSetupComplete(){
        if(!sIsInit) {
            updateUserSetupComplete();
        }
        return sUserSetupComplete;
    }
}

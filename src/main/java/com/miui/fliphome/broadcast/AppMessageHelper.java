package com.miui.fliphome.broadcast;

import android.content.Intent;

import com.miui.creation.logger.FLLog;
import com.miui.fliphome.FlipApplication;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

/**
 * Badge ("app message") bookkeeping for BroadcastManager: which senders may update badges, which
 * apps report their own badge count, and the request that asks senders to send their messages
 * again.
 */
class AppMessageHelper {
    private static final String TAG = "AppMessageHelper";
    static final String ACTION_APPLICATION_MESSAGE_QUERY =
            "android.intent.action.APPLICATION_MESSAGE_QUERY";

    /** The system UI publishes the badges of posted notifications. */
    private final Collection<String> mAcceptedSenders =
            Collections.singleton("com.android.systemui");
    /** Apps whose badge comes from their own superscript count rather than from a sender. */
    private final HashSet<String> mSelfUpdateItems = new HashSet<>();
    private SuperscriptCountCallback mSuperscriptCountCallback;

    interface SuperscriptCountCallback {
        /** result has the form "count[,corner]". */
        void onChange(String pkg, String result);
    }

    /** Asks the accepted senders to send their current messages again. */
    void requestUpdateMessages(boolean isFirstTime) {
        FLLog.d(TAG, "requestUpdateMessages isFirstTime=" + isFirstTime);
        for (String sender : mAcceptedSenders) {
            Intent intent = new Intent(ACTION_APPLICATION_MESSAGE_QUERY).setPackage(sender);
            FlipApplication.getInstance().sendBroadcast(intent);
        }
    }

    /**
     * Keeps the observer of self-reported counts. Stock Android has no source of such counts, so
     * it is never called there and the self-update set stays empty.
     */
    void initSuperscriptCountObserver(SuperscriptCountCallback callback) {
        mSuperscriptCountCallback = callback;
    }

    HashSet<String> getSelfUpdateItems() {
        return mSelfUpdateItems;
    }

    Collection<String> getAcceptedSenders() {
        return mAcceptedSenders;
    }
}

/*
 * Sets or clears the quiet-mode disabled flag on the showing apps of the user whose managed
 * profile changed, then publishes the updated list to observers.
 */
package com.miui.fliphome.model

import android.content.Intent
import android.os.Process
import android.os.UserHandle

import com.miui.creation.logger.FLLog
import com.miui.fliphome.apps.UserManagerCompat
import com.miui.fliphome.shortcut.ShortcutInfo
import com.miui.fliphome.utils.FlagOp
import com.miui.fliphome.utils.ItemInfoMatcher

internal fun LauncherModel.onManagedProfileAvailableChangedTask(intent: Intent) {
    // A missing user extra falls back to the calling process's own user.
    var parcelableExtra = intent.getParcelableExtra<UserHandle?>("android.intent.extra.USER")
    if (parcelableExtra == null) {
        parcelableExtra = Process.myUserHandle()
    }
    val user = parcelableExtra ?: return
    mLauncherApps.updateQuietMode()
    val isQuietModeEnabled = UserManagerCompat.getInstance().isQuietModeEnabled(user)
    FLLog.fd(TAG, "onManagedProfileChanged isQuietModeEnabled:$isQuietModeEnabled")
    // 8 marks icons disabled because their user profile is in quiet mode
    val flagOp: FlagOp =
        if (isQuietModeEnabled) FlagOp.addFlag(8) else FlagOp.removeFlag(8)
    // Each shortcut is replaced by a clone before the flags change, so the update lands on fresh
    // copies rather than on the previous instances.
    val arrayList = ArrayList<ShortcutInfo>()
    for (info in mShowingAppList) {
        arrayList.add(info.clone())
    }
    mShowingAppList.clear()
    mShowingAppList.addAll(arrayList)
    updateDisabledFlags(ItemInfoMatcher.ofUser(user), flagOp, mShowingAppList)
    // postValue may be called from a background thread, and observers receive this same list
    // object.
    mShowingAppListLiveData.postValue(mShowingAppList)
}

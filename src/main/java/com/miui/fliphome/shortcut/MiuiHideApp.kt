/*
 * Holds one app entry as a serializable record and builds the component, user handle, lookup key
 * and launch intent from its strings at construction. Properties are set up in declaration order,
 * so userHandle must come after userId, and componentKey and intent must come after userHandle.
 */
package com.miui.fliphome.shortcut

import android.content.ComponentName
import android.content.Intent
import android.os.Parcelable
import android.os.UserHandle
import com.miui.fliphome.apps.UserManagerCompat
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Serializable
data class MiuiHideApp(val packageName: String, val activityName: String, val serialNumber: String, val mHashCode: Int) {
    @Contextual
    val componentName: ComponentName = ComponentName(packageName, activityName)
    /**
     * A serialNumber that does not parse as a Long, such as "abc", gives null.
     */
    val userId: Long? = serialNumber.toLongOrNull()

    /**
     * A null userId makes the entry belong to the calling process's own user.
     */
    @Contextual
    val userHandle: UserHandle =
            if (userId != null) UserManagerCompat.getInstance().getUserForSerialNumber(userId) else android.os.Process.myUserHandle()

    @Contextual
    val componentKey: ComponentKey = ComponentKey(componentName, userHandle)

    @Contextual
    val intent: Intent = getIntent(componentName, userHandle)

    companion object {
        private fun getIntent(componentName: ComponentName, user: UserHandle): Intent {
            val intent = Intent(Intent.ACTION_MAIN)
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            intent.component = componentName
            intent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK
                    or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
            // The user handle goes with the intent as a parcelable extra under the "profile" key.
            intent.putExtra("profile", user as Parcelable)
            return intent
        }
    }
}

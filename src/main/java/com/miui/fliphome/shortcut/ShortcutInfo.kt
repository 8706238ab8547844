/*
 * Models one launcher entry: its component, stored id and position, title, user and launch intent.
 * It also holds state derived from these: a ComponentKey, pinyin search tokens, an icon drawable
 * and runtime flag bits. The user handle and key are derived from userID at construction, and
 * resetComponentName keeps component, key and intent in step. processIconByRuntimeStatusFlag loads
 * the drawable, refreshes the suspended and quiet-mode flags, and retints the icon when the
 * disable state changes. The companion builds launch intents, parses stored URIs and turns titles
 * into pinyin tokens.
 */
package com.miui.fliphome.shortcut

import android.content.ComponentName
import android.content.Intent
import android.content.pm.LauncherActivityInfo
import android.graphics.drawable.Drawable
import android.os.UserHandle
import android.text.TextUtils

import com.github.promeg.pinyinhelper.Pinyin
import com.miui.creation.logger.FLLog
import com.miui.fliphome.FlipApplication
import com.miui.fliphome.apps.UserManagerCompat
import com.miui.fliphome.icons.IconProvider
import com.miui.fliphome.utils.FlagOp
import com.miui.fliphome.utils.IconDisableUtils

import java.net.URISyntaxException
import java.util.Locale

import miui.securityspace.XSpaceUserHandle

open class ShortcutInfo(componentName: ComponentName?,
                   dbId: Long?,
                   index: Int?,
                   title: String?,
                   val packageName: String,
                   userID: Long = 0,
                   intent: Intent,
                   val shortcutType: ShortcutType = ShortcutType.APP,
                   val appShortcutUniqueID: Long = 0) : Cloneable{
    var componentName = componentName
    var dbId = dbId
    var index = index
    var title = title
    var userID = userID
    //会维护一个Key与之对应
    var user: UserHandle = getUserHandleForUserID(userID)
    /**
     * Rebuilt only by resetComponentName; other field changes do not touch it.
     */
    var componentKey = ComponentKey(componentName, user, shortcutType)

    /**
     * Empty after construction; filled when titleWithCustomSetter runs.
     */
    var pinyinList = ArrayList<String>()

    var intent: Intent = intent
    set(intent) {
        field = intent
    }

    var message: String? = null

    var iconDrawable: Drawable? = null

    var hideType = 0

    /**
     * Bit field read by IconDisableUtils; bit 8 marks that the entry's user is in quiet mode (see
     * isDisableWorkModeApp).
     */
    var runtimeStatusFlags = 0

    /**
     * APP entry for a launcher activity: no dbId, index or title; the user serial comes from the
     * handle and the launch intent from getIntent.
     */
    constructor(componentName: ComponentName,
                user: UserHandle) : this(componentName, null, null, null, componentName.packageName,
        getUidFroUserHandle(user), getIntent(componentName, user), ShortcutType.APP)

    /**
     * Field-by-field form where the package name is taken from the component.
     */
    constructor(dbId: Long,
                index: Int?,
                componentName: ComponentName,
                userID: Long,
                title: String?,
                shortcutType: ShortcutType,
                intent: Intent,
                appShortcutUniqueID: Long):
            this(componentName, dbId, index, title, componentName.packageName, userID, intent,
                shortcutType, appShortcutUniqueID)

    constructor(activityInfo: LauncherActivityInfo) : this(activityInfo.componentName, activityInfo.user)

    /**
     * Object.clone copies fields shallowly, so the clone shares intent, pinyinList, iconDrawable
     * and componentKey with the original.
     */
    public override fun clone(): ShortcutInfo {
        val clone = super.clone() as ShortcutInfo
        return clone
    }

    override fun toString(): String {
        return "ShortcutInfo(id=$dbId, index=$index, type=$shortcutType, title=$title, packageName='$packageName', userID=$userID, " +
                "intent=$intent, componentKey=$componentKey, message=$message, iconDrawable=$iconDrawable)"
    }

    /**
     * Keeps pinyinList in step with the title; assigning title directly leaves the old tokens.
     */
    open fun titleWithCustomSetter(title: String) {
        this.title = title
        this.pinyinList = buildPinyinList(title)
    }

    open fun getSpecialTitleWithPrefix(): String? {
        return this.title
    }

    open fun userIdCustomSetter(userId: Long) {
        this.userID = userId
    }

    open fun refreshIconDrawable() {
        iconDrawable = IconProvider.getAppDrawable(this)
    }

    /**
     * The drawable is loaded only once; later calls reuse it and only re-evaluate the flags, while
     * refreshIconDrawable forces a reload.
     */
    open fun processIconByRuntimeStatusFlag() {
        if (iconDrawable == null) {
            iconDrawable = IconProvider.getAppDrawable(this)
        }
        processIconByRuntimeStatusFlagInner()
    }

    /**
     * @param forceDisable 为 true 时，不论禁用标志是否变化都重新设置灰度
     */
    protected fun processIconByRuntimeStatusFlagInner(forceDisable: Boolean = false) {
        // Records the disable state before and after refreshing the suspended and quiet-mode
        // flags. The grey filter is set only when that state changed, or always when forceDisable
        // is true. Example: a newly suspended app goes from false to true and gets the filter; a
        // second call sees true and true and does nothing. Any exception clears the suspended flag
        // and logs.
        try {
            var hasDisableFlag = IconDisableUtils.hasDisableFlag(runtimeStatusFlags)
            processSuspendFlag()
            processQuietModeFlag()
            var hasDisableFlag2 = IconDisableUtils.hasDisableFlag(runtimeStatusFlags)

            //这里设置灰度
            if (forceDisable) {
                IconProvider.setDisableColorFilter(iconDrawable, IconDisableUtils.hasDisableFlag(runtimeStatusFlags))
                return
            }

            if (hasDisableFlag != hasDisableFlag2) {
                IconProvider.setDisableColorFilter(iconDrawable, IconDisableUtils.hasDisableFlag(runtimeStatusFlags))
                return
            }

            return
        } catch (e: java.lang.Exception) {
            IconDisableUtils.removeSuspendedFlag(this)
            FLLog.v(TAG, "processIconByRuntimeStatusFlag $e")
        }
    }

    private fun processSuspendFlag() {
        try {
            //根据用户是不是主从，走不同的路径
            val mPm = FlipApplication.getInstance().packageManager
            // A lookup failure is caught below and treated as not suspended.
            val suspended = mPm.isPackageSuspended(packageName)
            //使用subuser、或suspended
            if (suspended && !XSpaceUserHandle.isXSpaceUser(user)) {
                IconDisableUtils.addSuspendedFlag(this)
            }else{
                IconDisableUtils.removeSuspendedFlag(this)
            }
        } catch (e: Exception) {
            IconDisableUtils.removeSuspendedFlag(this)
            FLLog.v(TAG, "processSuspendFlag $e")
        }
    }

    private fun processQuietModeFlag() {
        try {
            val userIdentifier = UserManagerCompat.getInstance().getSerialNumberForUser(user)
            // Quiet mode is looked up by user serial number; the FlagOp result replaces
            // runtimeStatusFlags, so isDisableWorkModeApp reads the new bit right away.
            val quiteMode = IconDisableUtils.isQuietMode(userIdentifier)
            // 8：安静模式（工作模式）用户的禁用标志
            runtimeStatusFlags = if (quiteMode) {
                //打标
                FlagOp.addFlag(8).apply(runtimeStatusFlags)
            }else{
                FlagOp.removeFlag(8).apply(runtimeStatusFlags)
            }
            // Applied on every refresh, independent of the change check in
            // processIconByRuntimeStatusFlagInner.
            IconProvider.setWorkModeIconDisable(iconDrawable, isDisableWorkModeApp())
        } catch (e: Exception) {
            IconDisableUtils.removeSuspendedFlag(this)
            FLLog.v(TAG, "processQuietModeFlag $e")
        }
    }

    /**
     * Returns an empty string when the package cannot be resolved.
     */
    fun getAppNameFromPM(): String {
        return try {
            val packageManager = FlipApplication.getInstance().packageManager
            val applicationInfo = packageManager.getApplicationInfo(packageName, 0)
            packageManager.getApplicationLabel(applicationInfo).toString()
        } catch (e: Exception) {
            FLLog.e(TAG, "getAppNameFromPackageNameError", e)
            StringBuilder().toString()
        }
    }

    /**
     * Tests bit 8 directly, the bit processQuietModeFlag sets and clears.
     */
    fun isDisableWorkModeApp(): Boolean {
        return (runtimeStatusFlags and 8) != 0
    }

    /**
     * Rebuilds the key and replaces the intent with a launcher intent for the new component under
     * the same user; title, dbId and type stay unchanged.
     */
    fun resetComponentName(componentName: ComponentName) {
        this.componentName = componentName
        this.componentKey = ComponentKey(componentName, user, shortcutType)
        this.intent = getIntent(componentName, user)
    }

    fun getUserIdentifier(): Int {
        return UserManagerCompat.getInstance().getUserIdentifier(user)
    }

    /**
     * Returns an empty string and logs when no component is set.
     */
    fun getActivityName(): String {
        return if (this.componentName != null) {
            this.componentName!!.className
        } else {
            FLLog.fe(TAG, "getActivityName: componentName is null")
            StringBuilder().toString()
        }
    }

    companion object {
        private const val TAG = "ShortcutInfo"

        /**
         * The user handle travels in the extras under EXTRA_PROFILE; the flags start a new task,
         * or bring an existing one to the front reset.
         */
        private fun getIntent(componentName: ComponentName, user: UserHandle): Intent {
            return Intent(Intent.ACTION_MAIN).apply {
                addCategory(Intent.CATEGORY_LAUNCHER)
                setComponent(componentName)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                putExtra(EXTRA_PROFILE, user)
            }
        }

        /**
         * uri 获取 component(packageName + activityName)
         */
        @Throws(URISyntaxException::class)
        fun getIntentFromUri(uri: String, userID: Long, shortcutType: ShortcutType): Intent {

            // For APP only the component survives parsing and is rebuilt as a launch intent for
            // the stored user; other types return the parsed intent as is. A URI without a
            // component throws on the !!.
            return if (shortcutType == ShortcutType.APP) {
                val intentFromUri = Intent.parseUri(uri, 0)
                getIntent(intentFromUri.component!!, getUserHandleForUserID(userID))
            } else Intent.parseUri(uri, 0)
        }

        private fun getUidFroUserHandle(userHandle: UserHandle): Long {
            val uid = UserManagerCompat.getInstance()
                .getSerialNumberForUser(userHandle)
            return uid
        }

        /**
         * Maps a stored serial number back to a handle; this is the reverse of
         * getUidFroUserHandle.
         */
        private fun getUserHandleForUserID(userID: Long): UserHandle {
            return UserManagerCompat.getInstance().getUserForSerialNumber(userID)
        }

        /**
         * Returns true at the first character Pinyin reports as Chinese; empty input gives false.
         */
        private fun containsSimplifiedChinese(string: String): Boolean {
            if (TextUtils.isEmpty(string)) {
                return false
            } else {
                val chars = string.toCharArray()
                val size = chars.size
                for (i in 0 until size) {
                    val c = chars[i]
                    if (Pinyin.isChinese(c)) {
                        return true
                    }
                }
                return false
            }
        }

        /**
         * Gives one lowercase pinyin token per converted piece, or the whole title lowercased as
         * one token. Example: "Mail" gives ["mail"] in any locale.
         */
        fun buildPinyinList(strTitle: String): ArrayList<String> {
            val pinyinList = ArrayList<String>()
            // Exact Locale equality: only zh_CN or zh_TW match; any other locale falls through to
            // the single lowercased title.
            if (Locale.getDefault() == Locale.SIMPLIFIED_CHINESE || Locale.getDefault() == Locale.TRADITIONAL_CHINESE) {
                if (containsSimplifiedChinese(strTitle.toString())) {
                    // The title is split on single spaces; dropLastWhile removes trailing empty
                    // pieces only.
                    val appNamePinyins =
                        Pinyin.toPinyin(strTitle.toString(), " ").split(" ".toRegex())
                            .dropLastWhile { it.isEmpty() }.toTypedArray()
                    val count = appNamePinyins.size
                    for (i in 0 until count) {
                        val pinyin = appNamePinyins[i]
                        pinyinList.add(pinyin.lowercase(Locale.getDefault()))
                    }
                } else {
                    FLLog.d(TAG, "buildPinyinList: $strTitle")
                    pinyinList.add(strTitle.toString().lowercase())
                }
            } else {
                FLLog.d(TAG, "buildPinyinList: $strTitle")
                pinyinList.add(strTitle.toString().lowercase())
            }
            return pinyinList
        }
    }

    /**
     * Same rules as the companion version, but it reads this.title; a null title yields one empty
     * token.
     */
    private fun buildPinyinList(): ArrayList<String> {
        val pinyinList = ArrayList<String>()
        if (Locale.getDefault() == Locale.SIMPLIFIED_CHINESE || Locale.getDefault() == Locale.TRADITIONAL_CHINESE) {
            if (containsSimplifiedChinese(this.title.toString())) {
                val appNamePinyins =
                    Pinyin.toPinyin(this.title.toString(), " ").split(" ".toRegex())
                        .dropLastWhile { it.isEmpty() }.toTypedArray()
                val count = appNamePinyins.size
                for (i in 0 until count) {
                    val pinyin = appNamePinyins[i]
                    pinyinList.add(pinyin.lowercase(Locale.getDefault()))
                }
            } else {
                FLLog.d(TAG, "buildPinyinList: $title")
                pinyinList.add(title?.lowercase() ?: "")
            }
        } else {
            FLLog.d(TAG, "buildPinyinList: $title")
            pinyinList.add(title?.lowercase() ?: "")
        }

        return pinyinList
    }
}

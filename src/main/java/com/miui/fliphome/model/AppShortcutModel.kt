/*
 * Keeps a fixed, ordered table of shortcuts for two packages, keyed by numeric ids, and turns
 * table entries into launcher shortcut objects with themed, bitmap-backed icons. reInit fills the
 * table for the current user and must run before postProcessAppShortcut or
 * fillAppShortcutTitleAndDrawable, which otherwise find nothing. postProcessAppShortcut offers
 * only entries whose package is installed, not hidden for user serial 0, and not already showing.
 * fillAppShortcutTitleAndDrawable restores the icon, title and intent of a stored shortcut by its
 * id. The label helpers copy the two apps' own launcher labels into shared companion fields or
 * onto shortcuts. On a global build reInit, postProcessAppShortcut, processAppShortcutTitle and
 * processAppShortcutLabel return before doing any work.
 */
package com.miui.fliphome.model

import android.content.Intent
import android.content.pm.LauncherActivityInfo
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Parcelable
import android.os.Process
import android.os.UserHandle
import android.text.TextUtils
import android.util.PathParser

import androidx.core.graphics.drawable.toBitmap

import com.miui.creation.logger.FLLog
import com.miui.fliphome.FlipApplication
import com.miui.fliphome.R
import com.miui.fliphome.apps.UserManagerCompat
import com.miui.fliphome.shortcut.AppShortcutInfo
import com.miui.fliphome.shortcut.MiuiHideApp
import com.miui.fliphome.shortcut.PackageAndUser
import com.miui.fliphome.shortcut.ShortcutInfo
import com.miui.fliphome.shortcut.ShortcutType
import com.miui.fliphome.utils.SystemInfo

import miui.content.res.IconCustomizer
import miui.os.Build

/**
 * The table lives in the companion, so every instance and every static caller share the same
 * entries.
 */
class AppShortcutModel {
    companion object {
        private val TAG = "AppShortcutModel"

        /**
         * Ids start above this base, and the two packages use separate offsets (+1 upward and +101
         * upward), so an id stored with a shortcut can be matched back to exactly one entry in
         * ShortcutMap.
         */
        private val UNIQUELY_ID_BASE = 10000L
        private val UNIQUELYID_ALIPAY_SCAN = UNIQUELY_ID_BASE + 1
        private val UNIQUELYID_ALIPAY_PAYMENTCODE = UNIQUELY_ID_BASE + 2
        private val UNIQUELYID_ALIPAY_COLLECTIONCODE = UNIQUELY_ID_BASE + 3
        private val UNIQUELYID_ALIPAY_RIDECODE = UNIQUELY_ID_BASE + 4
        private val UNIQUELYID_WECHAT_SCAN = UNIQUELY_ID_BASE + 101
        private val UNIQUELYID_WECHAT_PAYMENTCODE = UNIQUELY_ID_BASE + 102
        private val UNIQUELYID_WECHAT_COLLECTIONCODE = UNIQUELY_ID_BASE + 103
        private val UNIQUELYID_WECHAT_BUISSNESS_CODE = UNIQUELY_ID_BASE + 104
        private val UNIQUELYID_WECHAT_RIDECODE = UNIQUELY_ID_BASE + 105

        val PKGNAME_ALIPAY = "com.eg.android.AlipayGphone"
        val PKGNAME_WECHAT = "com.tencent.mm"

        private val URI_ALIPAY_SCAN = "alipays://platformapi/startapp?appId=10000007&sourceId=xiaomiLeft&source=shortcut&showOthers=true&chInfo=ch_xiaomiLeft"
        private val URI_ALIPAY_PAYMENTCODE = "alipays://platformapi/startapp?appId=20000056&chInfo=ch_xiaomiLeft"
        private val URI_ALIPAY_COLLECTIONCODE = "alipays://platformapi/startapp?appId=20000123&chInfo=ch_xiaomi_left&sceneCode=KF_CHANGSHANG&shareUserId=2088000000000001&partnerId=ch_xiaomi_left&pikshemo=YES"
        private val URI_ALIPAY_RIDECODE = "alipays://platformapi/startapp?appId=200011235&chInfo=xiaoaitongxue&sceneCode=KF_CHANGSHANG&shareUserId=2088000000000002&partnerId=xiaoaitongxue&pikshemo=YES"

        private val URI_WECHAT_SCAN = "intent:#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;launchFlags=0x10000000;package=com.tencent.mm;component=com.tencent.mm/.plugin.scanner.ui.BaseScanUI;end"
        private val URI_WECHAT_PAYMENTCODE = "#Intent;launchFlags=0x10000000;component=com.tencent.mm/com.tencent.mm.plugin.offline.ui.WalletOfflineCoinPurseUI;i.key_entry_scene=2;end"
        private val URI_WECHAT_COLLECTIONCODE = "intent:#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;launchFlags=0x10000000;package=com.tencent.mm;component=com.tencent.mm/.plugin.collect.ui.CollectMainUI;end"
        private val URI_WECHAT_BUSINESSCARD = "intent:#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;launchFlags=0x14000000;package=com.tencent.mm;component=com.tencent.mm/.plugin.setting.ui.setting.SelfQRCodeUI;end"
        private val URI_WECHAT_RIDECODE = "intent:#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;launchFlags=0x14000000;package=com.tencent.mm;component=com.tencent.mm/.plugin.setting.ui.setting.SelfQRCodeUI;end"

        /**
         * Parses the URI with flags 0, then replaces any package it named with packageName and
         * adds FLAG_ACTIVITY_NEW_TASK on top of any launchFlags from the URI. The user goes in
         * under the "profile" extra; the cast selects the Parcelable overload of putExtra.
         * parseUri throws URISyntaxException on a malformed string, and reInit does not catch it.
         */
        private fun getIntent(packageName: String?, uri: String, user: UserHandle): Intent {
            val intent = Intent.parseUri(uri, 0)
            intent.`package` = packageName
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("profile", user as Parcelable)
            FLLog.v(TAG, "$intent")
            return intent
        }

        /**
         * LinkedHashMap keeps insertion order, so postProcessAppShortcut returns new shortcuts in
         * the order reInit put them. Only reInit fills this map, and it clears the map first; the
         * map is empty until reInit has run.
         */
        private val ShortcutMap = LinkedHashMap<Long, AppShortCutItem>()

        /**
         * Looks up the entry by the shortcut's stored id. An unknown id, or an empty table before
         * reInit, leaves the shortcut untouched. The !! throws if the drawable resource resolves
         * to null. The title is set both directly and through titleWithCustomSetter, and
         * processIconByRuntimeStatusFlag runs last, after the new icon is in place.
         */
        fun fillAppShortcutTitleAndDrawable(appShortcutInfo: AppShortcutInfo) {
            val appShortCutItem = ShortcutMap[appShortcutInfo.appShortcutUniqueID]
            if (appShortCutItem != null) {
                val drawable = createShortcutDrawable(
                    FlipApplication.getInstance().getDrawable(
                        appShortCutItem.drawableResID
                    )!!
                )
                val title = FlipApplication.getInstance().getString(appShortCutItem.titleResId)
                appShortcutInfo.iconDrawable = drawable
                appShortcutInfo.title = title
                appShortcutInfo.intent = appShortCutItem.intent
                appShortcutInfo.titleWithCustomSetter(title)
                appShortcutInfo.processIconByRuntimeStatusFlag()
            }
        }

        /**
         * After the optional styling, the drawable is rasterized at its intrinsic size and copied
         * at full opacity. The caller therefore always gets a BitmapDrawable backed by a fresh
         * bitmap and tied to the system Resources.
         */
        fun createShortcutDrawable(sourceDrawable: Drawable): Drawable {
            var sourceDrawable = sourceDrawable
            // Below version code 816 the themed style is always applied; from 816 on it is applied
            // only when shouldSetIconStyle() allows it. Where the styling throws, the plain drawable
            // stays.
            try {
                if (SystemInfo.getMIUIVersionCode() < 816 || SystemInfo.getMIUIVersionCode() >= 816 && shouldSetIconStyle()) {
                    sourceDrawable = IconCustomizer.generateIconStyleDrawable(
                        sourceDrawable,
                        IconCustomizer.getRawIcon("icon_mask.png"),
                        IconCustomizer.getRawIcon("icon_background.png"),
                        null,
                        IconCustomizer.getRawIcon("icon_border.png"),
                        true
                    )
                }
            } catch (e: IllegalArgumentException) {
                FLLog.w(TAG, e)
            }
            val bitmap = sourceDrawable.toBitmap(
                sourceDrawable.intrinsicWidth,
                sourceDrawable.intrinsicHeight,
                Bitmap.Config.ARGB_8888
            )
            // alphaBitmap treats 100 as a percentage, which maps to paint alpha 255, so this copy
            // is fully opaque.
            val backgroundBitmap = alphaBitmap(bitmap, 100)
            return BitmapDrawable(Resources.getSystem(), backgroundBitmap)
        }

        /**
         * Returns false only when the theme defines a mask path whose bounds contain the point
         * (50, 0); a null or empty mask gives true. RectF.contains includes the left and top edges
         * but excludes the right and bottom ones. For example, bounds from 0,0 to 100,100 contain
         * the point and give false, while bounds starting at top 2 do not and give true. The
         * parsed coordinates are used without any scaling.
         */
        private fun shouldSetIconStyle(): Boolean {
            val mask = IconCustomizer.getConfigIconMaskValue()
            if (!TextUtils.isEmpty(mask)) {
                val path = PathParser.createPathFromPathData(mask)
                val bounds = RectF()
                path.computeBounds(bounds, true)
                if (bounds.contains(50f, 0f)) {
                    return false
                }
            }
            return true
        }

        /**
         * Redraws the input into a new ARGB_8888 bitmap of the same size through a paint with the
         * given alpha; the input bitmap is left unchanged. The alpha argument is a percentage: 100
         * gives 255, and 50 gives 127 because toInt truncates 127.5.
         */
        private fun alphaBitmap(input: Bitmap, alpha: Int): Bitmap {
            val output = Bitmap.createBitmap(input.width, input.height, Bitmap.Config.ARGB_8888)
            val paint = Paint()
            paint.style = Paint.Style.STROKE
            paint.alpha = (alpha * 255.0 / 100).toInt()
            val canvas = Canvas(output)
            val inRect = Rect(0, 0, input.width, input.height)
            canvas.drawBitmap(input, inRect, inRect, paint)
            return output
        }

        private val WECHAT_APP_ID = "YOUR_WECHAT_APP_ID"
        private val WECHAT_BUS_USERNAME = "YOUR_WECHAT_MINIPROGRAM_USERNAME"
        private val WECHAT_BUS_PATH = "pages/qrcode/index?noback=1&channel=xiaomi_fyp"


        /**
         * Shared by all callers. Both labels are reset to empty at the start of
         * processAppShortcutLabel and then filled from the matching app's launcher label. They
         * stay empty on global builds or when the package is not in the scanned collection.
         */
        var sAliPayLabel = ""
        var sWechatLabel = ""

        /**
         * Scans launcher entries until both labels are non-empty, then stops. If either package is
         * missing, the whole collection is scanned and that label ends empty.
         */
        fun processAppShortcutLabel(allApps: Collection<LauncherActivityInfo>) {
            sAliPayLabel = ""
            sWechatLabel = ""
            if (Build.IS_GLOBAL_BUILD) {
                return
            }
            for (appInfo in allApps) {
                processLabelFromLauncherActivityInfo(appInfo)
                if (!TextUtils.isEmpty(sAliPayLabel) && !TextUtils.isEmpty(
                        sWechatLabel
                    )
                ) {
                    break
                }
            }
        }

        /**
         * Compares package names exactly. An entry for any other package leaves both labels as
         * they are, and a later entry for the same package replaces the earlier label.
         */
        fun processLabelFromLauncherActivityInfo(info: LauncherActivityInfo) {
            if (PKGNAME_ALIPAY == info.componentName.packageName) {
                sAliPayLabel = info.label.toString()
            } else if (PKGNAME_WECHAT == info.componentName.packageName) {
                sWechatLabel = info.label.toString()
            }
        }

        fun processAppShortcutClick(appShortcutInfo: ShortcutInfo): Boolean {
            return false
        }
    }

    /**
     * Describes one offered shortcut: its id, owning package, icon and title resources, user
     * serial number and prebuilt launch intent. As a data class it compares by all fields,
     * although the table itself is keyed only by id.
     */
    private data class AppShortCutItem(
        val uniquelyShortcutID: Long, val pkgName: String,
        val drawableResID: Int, val titleResId: Int,
        val userId: Long, val intent: Intent
    ) {
        /**
         * Each call builds a new AppShortcutInfo and a new icon bitmap, so callers get separate
         * objects even for the same entry. The !! throws when the drawable resource resolves to
         * null.
         */
        fun createAppShortcutInfo(): AppShortcutInfo {
            val title = FlipApplication.getInstance().getString(titleResId)
            val shortcutInfo = AppShortcutInfo(
                0,
                null,
                userId,
                title,
                intent,
                uniquelyShortcutID
            )
            val iconDrawable = createShortcutDrawable(
                FlipApplication.getInstance().getDrawable(
                    drawableResID
                )!!
            )
            shortcutInfo.iconDrawable = iconDrawable
            shortcutInfo.titleWithCustomSetter(title)
            return shortcutInfo
        }
    }

    /**
     * Returns only new candidates; showingList is only read and is never added to. Example:
     * PKGNAME_ALIPAY is installed and not hidden, its scan entry (id 10001) is already showing,
     * and PKGNAME_WECHAT is not installed. The result then holds the other PKGNAME_ALIPAY entries
     * in table order and no PKGNAME_WECHAT entries.
     */
    fun postProcessAppShortcut(
        showingList: ArrayList<ShortcutInfo>,
        securityHideAppList: List<PackageAndUser>,
        miuiHideAppList: List<MiuiHideApp>,
        defaultLauncherApps: DefaultLauncherApps
    ): List<ShortcutInfo> {
        val result = ArrayList<ShortcutInfo>()
        if (Build.IS_GLOBAL_BUILD) {
            return result
        }
        // 去除隐藏应用
        val hideAppList = HashSet<String>()
        for (hideApp in securityHideAppList) {
            // Only apps hidden for the user with serial number 0 count here; hides in other
            // profiles are ignored. Matching below uses the package name alone, so a package
            // hidden for serial 0 is dropped regardless of the entry's user.
            if (UserManagerCompat.getInstance().getSerialNumberForUser(hideApp.user) == 0L) {
                hideAppList.add(hideApp.packageName)
            }
        }
        for (hideApp in miuiHideAppList) {
            // A null userId is skipped, just like any non-zero id.
            if (hideApp.userId != null && hideApp.userId == 0L) {
                hideAppList.add(hideApp.packageName)
            }
        }

        val installAppList = HashSet<String>()
        // Installation is checked by package name from the keys of allAppsMap, so any launcher
        // activity of that package counts.
        for (app in defaultLauncherApps.allAppsMap.keys) {
            installAppList.add(app.componentName.packageName)
        }

        // 去除所有已经显示
        val showingAppShortCutIDList = HashSet<Long>()
        val showingAppShortcutList =
            showingList.filter { it.shortcutType.shortcutType == ShortcutType.APP_SHORTCUT.shortcutType }
        showingAppShortcutList.forEach {
            showingAppShortCutIDList.add(it.appShortcutUniqueID)
        }

        // The filter builds a new list in ShortcutMap order and leaves the table itself unchanged.
        val allAppShortcut =
            ShortcutMap.values.filter { !hideAppList.contains(it.pkgName) && installAppList.contains(
                it.pkgName
            ) }
        allAppShortcut.forEach {
            if (!showingAppShortCutIDList.contains(it.uniquelyShortcutID)) {
                result.add(it.createAppShortcutInfo())
            }
        }
        return result
    }

    /**
     * Renames app shortcuts in place to the current launcher label of PKGNAME_ALIPAY or
     * PKGNAME_WECHAT; other shortcut types and other packages keep their titles. If several
     * entries share a package, the one iterated last in allAppsMap wins. When a package is absent,
     * its shortcuts keep their existing titles.
     */
    fun processAppShortcutTitle(
        appShortcutList: List<ShortcutInfo>,
        defaultLauncherApps: DefaultLauncherApps
    ) {
        if (Build.IS_GLOBAL_BUILD) {
            return
        }
        var alipayTitle: LauncherActivityInfo? = null
        var wechatTitle: LauncherActivityInfo? = null
        defaultLauncherApps.allAppsMap.values.forEach {
            if (PKGNAME_ALIPAY.equals(it.componentName.packageName)) {
                alipayTitle = it
            } else if (PKGNAME_WECHAT.equals(it.componentName.packageName)) {
                wechatTitle = it
            }
        }

        appShortcutList.forEach { appShortcut ->
            if (appShortcut.shortcutType != ShortcutType.APP_SHORTCUT) {
                // return@forEach skips only this element, like continue in a loop.
                return@forEach
            }

            if (PKGNAME_ALIPAY.equals(appShortcut.packageName)) {
                alipayTitle?.label?.let { appShortcut.titleWithCustomSetter(it.toString()) }
            } else if (PKGNAME_WECHAT.equals(appShortcut.packageName)) {
                wechatTitle?.label?.let { appShortcut.titleWithCustomSetter(it.toString()) }
            }
        }

    }

    /**
     * Rebuilds the whole table for the calling process's user. The table is cleared first, so any
     * id not put here disappears, and the order of these puts is the order postProcessAppShortcut
     * later sees. Every entry gets the same user serial number and an intent carrying this
     * UserHandle. On a global build the table is left as it was.
     */
    fun reInit() {
        if (Build.IS_GLOBAL_BUILD) {
            return
        }
        val user = Process.myUserHandle()
        // Each item stores this serial number rather than the UserHandle, and
        // createAppShortcutInfo later passes it into AppShortcutInfo.
        val userId = UserManagerCompat.getInstance().getSerialNumberForUser(user)
        ShortcutMap.clear()
        ShortcutMap[UNIQUELYID_ALIPAY_SCAN]=AppShortCutItem(
            UNIQUELYID_ALIPAY_SCAN,
            PKGNAME_ALIPAY,
            R.drawable.appshortcut_alipay_scan,
            R.string.app_shortcut_alipay_scan,
            userId,
            getIntent(
                PKGNAME_ALIPAY, URI_ALIPAY_SCAN,
                user
            )
        )
        ShortcutMap[UNIQUELYID_ALIPAY_PAYMENTCODE] = AppShortCutItem(
            UNIQUELYID_ALIPAY_PAYMENTCODE,
            PKGNAME_ALIPAY,
            R.drawable.appshortcut_alipay_paymentcode,
            R.string.app_shortcut_alipay_payment_code,
            userId,
            getIntent(
                PKGNAME_ALIPAY, URI_ALIPAY_PAYMENTCODE,
                user
            )
        )
        ShortcutMap[UNIQUELYID_ALIPAY_COLLECTIONCODE] = AppShortCutItem(
            UNIQUELYID_ALIPAY_COLLECTIONCODE,
            PKGNAME_ALIPAY,
            R.drawable.appshortcut_alipay_collectioncode,
            R.string.app_shortcut_alipay_collection_code,
            userId,
            getIntent(
                PKGNAME_ALIPAY, URI_ALIPAY_COLLECTIONCODE,
                user
            )
        )
        ShortcutMap[UNIQUELYID_ALIPAY_RIDECODE] = AppShortCutItem(
            UNIQUELYID_ALIPAY_RIDECODE,
            PKGNAME_ALIPAY,
            R.drawable.appshortcut_alipay_ridecode,
            R.string.app_shortcut_alipay_business_ride_code,
            userId,
            getIntent(
                PKGNAME_ALIPAY, URI_ALIPAY_RIDECODE,
                user
            )
        )

        ShortcutMap[UNIQUELYID_WECHAT_SCAN] = AppShortCutItem(
            UNIQUELYID_WECHAT_SCAN,
            PKGNAME_WECHAT,
            R.drawable.appshortcut_wechat_scan,
            R.string.app_shortcut_wechat_scanner,
            userId,
            getIntent(
                PKGNAME_WECHAT, URI_WECHAT_SCAN,
                user
            )
        )
        ShortcutMap[UNIQUELYID_WECHAT_PAYMENTCODE] = AppShortCutItem(
            UNIQUELYID_WECHAT_PAYMENTCODE,
            PKGNAME_WECHAT,
            R.drawable.appshortcut_wechat_paymentcode,
            R.string.app_shortcut_wechat_payment_code,
            userId,
            getIntent(
                PKGNAME_WECHAT, URI_WECHAT_PAYMENTCODE,
                user
            )
        )
        ShortcutMap[UNIQUELYID_WECHAT_COLLECTIONCODE] = AppShortCutItem(
            UNIQUELYID_WECHAT_COLLECTIONCODE,
            PKGNAME_WECHAT,
            R.drawable.appshortcut_wechat_collectioncode,
            R.string.app_shortcut_wechat_collection_code,
            userId,
            getIntent(
                PKGNAME_WECHAT, URI_WECHAT_COLLECTIONCODE,
                user
            )
        )
        ShortcutMap[UNIQUELYID_WECHAT_BUISSNESS_CODE] = AppShortCutItem(
            UNIQUELYID_WECHAT_BUISSNESS_CODE,
            PKGNAME_WECHAT,
            R.drawable.appshortcut_wechat_businesscard,
            R.string.app_shortcut_wechat_business_card,
            userId,
            getIntent(
                PKGNAME_WECHAT, URI_WECHAT_BUSINESSCARD,
                user
            )
        )
    }
}

/*
 * An app shortcut as a ShortcutInfo of type APP_SHORTCUT, with its component taken from the
 * intent. It changes how the title is indexed for sorting, adds a label chosen by package, and
 * applies disable and work-mode filters to the icon.
 */
package com.miui.fliphome.shortcut

import android.content.ComponentName
import android.content.Intent
import com.miui.fliphome.icons.IconProvider
import com.miui.fliphome.model.AppShortcutModel
import com.miui.fliphome.utils.IconDisableUtils

class AppShortcutInfo(
    dbId: Long,
    index: Int?,
    user: Long,
    title: String?,
    intent: Intent,
    shortcutUniqueID: Long
) : ShortcutInfo(
    dbId,
    index,
    // Without an explicit component, build one from the package and the data string
    intent.component ?: ComponentName(intent.getPackage()!!, intent.dataString!!),
    user,
    title,
    ShortcutType.APP_SHORTCUT,
    intent,
    shortcutUniqueID
) {
    private val TAG = "AppShortcutInfo"
    private var prefixTitle = ""

    override fun titleWithCustomSetter(title: String) {
        // Sorting pinyin is built from the current title followed by the given one, not from the
        // given title alone; the given title is kept in prefixTitle.
        val newTitle = "{${this.title}_${title}"
        this.prefixTitle = title
        pinyinList = buildPinyinList(newTitle)
    }


    override fun processIconByRuntimeStatusFlag() {
        processIconByRuntimeStatusFlagInner(true)
    }

    override fun getSpecialTitleWithPrefix(): String {
        // The Alipay package gets the Alipay label; every other package gets the WeChat label.
        val addPrefixTitle =
            if (AppShortcutModel.PKGNAME_ALIPAY.equals(packageName)) AppShortcutModel.sAliPayLabel else AppShortcutModel.sWechatLabel
        return addPrefixTitle + title
    }

    override fun refreshIconDrawable() {
        IconProvider.setDisableColorFilter(iconDrawable,
            IconDisableUtils.hasDisableFlag(runtimeStatusFlags)
        )
        IconProvider.setWorkModeIconDisable(iconDrawable, isDisableWorkModeApp())
    }
}

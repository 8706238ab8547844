/*
 * Checks two helpers of the settings list on hand-built lists.
 * calculateRelativePositionToGroupHeader takes a list that mixes HeaderStrategy's header objects
 * with rows and a position in it. AppSettingDiffCallback.areItemsTheSame compares a row of the old
 * list with one of the new list. row builds each row from a type number and a package.
 */
package com.miui.fliphome.settings

import android.content.ComponentName
import android.os.Process
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.miui.fliphome.settings.adapter.AppSettingDiffCallback
import com.miui.fliphome.settings.adapter.AppSettingHelper
import com.miui.fliphome.settings.adapter.header.HeaderStrategy
import com.miui.fliphome.settings.bean.ShortcutInfoWrap
import com.miui.fliphome.shortcut.ShortcutInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** The rules the settings list rests on: rows' places in their group, and which rows are the same. */
@RunWith(AndroidJUnit4::class)
class AppSettingRulesTest {
    /**
     * Wraps a ShortcutInfo for pkg/pkg.Main under the current user, with type as the wrapper's
     * first argument.
     */
    private fun row(type: Int, pkg: String) =
        ShortcutInfoWrap(type, ShortcutInfo(ComponentName(pkg, "$pkg.Main"), Process.myUserHandle()))

    @Test
    fun rowsCountTheirPlaceFromTheirOwnGroupHeader() {
        // Positions: 0 added header, 1 a.added, 2 shortcut header, 3 b.shortcut, 4 c.shortcut, 5
        // not-added header, 6 d.notadded.
        val list = listOf(HeaderStrategy.mAddedHeader, row(10, "a.added"),
            HeaderStrategy.mAppShortCutInfoHeader, row(11, "b.shortcut"), row(11, "c.shortcut"),
            HeaderStrategy.mNotAddedHeader, row(11, "d.notadded"))
        assertEquals(0, AppSettingHelper.calculateRelativePositionToGroupHeader(list, 1))
        // App-shortcut rows count from their own header, not from the not-added header after them.
        assertEquals(1, AppSettingHelper.calculateRelativePositionToGroupHeader(list, 4))
        assertEquals(0, AppSettingHelper.calculateRelativePositionToGroupHeader(list, 6))
        // Position 7 is past the end of this seven-item list, and the result is -1.
        assertEquals(-1, AppSettingHelper.calculateRelativePositionToGroupHeader(list, 7))
    }

    @Test
    fun appRowsAreTheSameItemOnlyForTheSameApp() {
        val old = listOf(row(10, "a.app"), row(11, "b.app"))
        val same = AppSettingDiffCallback(old, listOf(row(10, "a.app"), row(11, "c.app")))
        // The same type and the same package make the same item.
        assertTrue(same.areItemsTheSame(0, 0))
        assertFalse(same.areItemsTheSame(1, 1))
        // The same package under a different type (11 against 10) is not the same item.
        assertFalse(AppSettingDiffCallback(old, listOf(row(11, "a.app"))).areItemsTheSame(0, 0))
    }
}

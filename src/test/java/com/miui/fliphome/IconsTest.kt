/*
 * Robolectric tests of how icons on the grid follow the launcher's lifecycle and the monochrome
 * setting. startGrid grants the broadcast permission, installs one app per given icon through
 * SupportFixtures, seeds the "apps" table as a later run would, then starts FlipLauncher and waits
 * for the adapter. ResolvingLauncherApps, applied to the whole class, answers resolveActivity from
 * the shadow's activity list. The recording drawables, RecordingFancy and TintedLayer, let the
 * tests see what the launcher called on them. The class-wide system property is set once before
 * any test runs.
 */
package com.miui.fliphome

import android.content.ComponentName
import android.content.Intent
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherApps
import android.graphics.Color
import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Process
import android.os.UserHandle
import android.os.Looper
import android.provider.Settings
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.miui.fliphome.adapter.FlipLauncherAdapter
import com.miui.fliphome.model.AppDatabaseHelper
import com.miui.fliphome.shortcut.ShortcutInfo
import com.miui.fliphome.utils.MonochromeUtils
import com.miui.fliphome.utils.PreferenceUtils
import com.miui.maml.FancyDrawable
import com.miui.maml.ScreenElementRoot
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLauncherApps
import org.robolectric.shadows.ShadowSystemProperties

@RunWith(AndroidJUnit4::class)
@Config(shadows = [IconsTest.ResolvingLauncherApps::class])
class IconsTest {
    /**
     * This is the Application that Robolectric creates for each test.
     */
    private val app: FlipApplication = ApplicationProvider.getApplicationContext()

    /** A fancy (MAML) icon layer that records what the launcher tells it. */
    class RecordingFancy(val calls: MutableList<String>) : FancyDrawable(ScreenElementRoot()) {
        override fun onResume() { calls.add("resume") }
        override fun onPause() { calls.add("pause") }
        // Returning this means a mutate by the launcher keeps the calls going to this recorder.
        override fun mutate() = this
    }

    /** A monochrome icon layer that records the colour it is tinted with. */
    class TintedLayer : ColorDrawable(Color.WHITE) {
        /**
         * The value stays 0 until setTint is called.
         */
        var tintedWith = 0
        /**
         * Only the colour is recorded; the drawable itself stays white.
         */
        override fun setTint(tintColor: Int) { tintedWith = tintColor }
    }

    /** LauncherApps.resolveActivity, which the host leaves unanswered: the user's installed launcher activity. */
    @Implements(LauncherApps::class)
    class ResolvingLauncherApps : ShadowLauncherApps() {
        /**
         * Picks the activity whose component equals the intent's, from that package's list for the
         * user. It gives null when none matches.
         */
        @Implementation
        fun resolveActivity(intent: Intent, user: UserHandle): LauncherActivityInfo? =
            getActivityList(intent.component?.packageName, user).firstOrNull { it.componentName == intent.component }
    }

    /** Apps with these icons on the cover screen (a later run: the database holds them), and the launcher started. */
    private fun startGrid(vararg icons: Drawable): ActivityController<FlipLauncher> {
        shadowOf(app).grantPermissions("miui.permission.USE_INTERNAL_GENERAL_API")
        // Packages are named com.example.app0, app1 and so on, one per icon, in argument order.
        val pkgs = icons.indices.map { "com.example.app$it" }
        SupportFixtures.allowOnCoverScreen(*pkgs.toTypedArray())
        pkgs.forEachIndexed { i, pkg -> SupportFixtures.installLauncherApp(pkg, "App $i", icons[i]) }
        PreferenceUtils.setLoadDefaultLayout(true)
        AppDatabaseHelper(app.createDeviceProtectedStorageContext()).refreshAllAppList(
            pkgs.map { ShortcutInfo(ComponentName(it, "$it.Main"), Process.myUserHandle()) })
        val c = Robolectric.buildActivity(FlipLauncher::class.java).setup()
        val grid = c.get().findViewById<RecyclerView>(R.id.recycle_view)
        // The adapter holds one tile per icon plus the header and the edit button.
        assertTrue(SupportFixtures.waitFor { grid.adapter?.itemCount == icons.size + 2 })
        return c
    }

    @Test
    fun fancyIconsOfTheGridResumeAndPauseWithTheLauncher() {
        // Two fancy layers share one list, and the 40 plain icons record nothing.
        val calls = ArrayList<String>()
        val c = startGrid(AdaptiveIconDrawable(ColorDrawable(Color.BLUE), RecordingFancy(calls)),
            AdaptiveIconDrawable(ColorDrawable(Color.GREEN), RecordingFancy(calls)),
            *Array(40) { ColorDrawable(Color.GRAY) })
        c.pause()
        calls.clear()
        c.resume()
        c.pause()
        // Each lifecycle call reaches both fancy layers before the next call, so two resumes come
        // before two pauses.
        assertEquals(listOf("resume", "resume", "pause", "pause"), calls)

        // Back from app settings, the tiles on screen take their icons again, the grid scrolled down.
        val grid = c.get().findViewById<RecyclerView>(R.id.recycle_view)
        // There are 42 apps at positions 1..42 after the header at 0, so position 42 is the last
        // tile.
        grid.scrollToPosition(42)
        shadowOf(Looper.getMainLooper()).idle()
        val last = grid.findViewHolderForAdapterPosition(42) as FlipLauncherAdapter.FlipLauncherViewHolder
        val fresh = ColorDrawable(Color.YELLOW)
        // The icon is swapped in the model without rebinding, so only a refresh on resume can put
        // it on screen.
        last.mShortcutInfo.iconDrawable = fresh
        app.appSettingActivityOpen = true
        c.resume()
        assertSame(fresh, (last.mLauncherAppItemView.appIcon as ImageView).drawable)
    }

    @Test
    fun monochromeSettingChangeRefreshesTheIcons() {
        // A single tile has the mono drawable as its monochrome layer.
        val mono = TintedLayer()
        startGrid(AdaptiveIconDrawable(ColorDrawable(Color.BLUE), ColorDrawable(Color.WHITE), mono))
        val posts = ArrayList<Any>()
        // LiveData hands a new observer the current value at once, so clearing drops that and
        // keeps only later posts.
        app.model.showingAppListLiveData.observeForever { posts.add(it) }
        posts.clear()
        Settings.System.putInt(app.contentResolver, "key_monochrome", 1)
        Settings.System.putInt(app.contentResolver, "key_monochrome_color", Color.RED)
        app.sendBroadcast(Intent(MonochromeUtils.ACTION_MONOCHROME_COLOR_CHANGED))
        SupportFixtures.waitFor { posts.isNotEmpty() }
        assertTrue(MonochromeUtils.isMonoEnable())
        assertEquals(Color.RED, MonochromeUtils.getColor())
        // The grid shows the icon's monochrome layer in the chosen colour.
        assertSame(mono, app.model.mShowingAppList.single().iconDrawable)
        assertEquals(Color.RED, mono.tintedWith)
    }

    companion object {
        /** A phone of the international build, whose icons may be themed. */
        @JvmStatic
        @BeforeClass
        fun internationalBuild() = ShadowSystemProperties.override("ro.product.mod_device", "cover_global")
    }
}

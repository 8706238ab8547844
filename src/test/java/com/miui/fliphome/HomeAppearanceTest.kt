/*
 * Runs FlipLauncher under Robolectric to check how the home looks and reacts. The tests cover
 * title colour against wallpaper brightness, reloading the apps after a language change, the
 * loading overlay before the first list arrives, and which unlock-animation callbacks fire across
 * lock and user-present broadcasts. idleUntil is the shared wait that lets background work finish.
 * installDialer puts one launchable app into both PackageManager and LauncherApps. The two private
 * readers return the shown titles and the adapter's white-title flag.
 */
package com.miui.fliphome

import android.app.WallpaperManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.miui.fliphome.adapter.FlipLauncherAdapter
import com.miui.fliphome.wallpaper.WallpaperUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.Locale
import java.util.concurrent.TimeUnit
import android.content.ComponentName
import android.content.Context
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.IncrementalStatesInfo
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherActivityInfoInternal
import android.content.pm.LauncherApps
import android.content.pm.PackageInfo
import android.os.Process
import org.robolectric.RuntimeEnvironment
import com.miui.fliphome.utils.PreferenceUtils

@RunWith(AndroidJUnit4::class)
class HomeAppearanceTest {
    private val app: FlipApplication = ApplicationProvider.getApplicationContext()

    private fun idleUntil(timeoutMs: Long = 5000, cond: () -> Boolean) {
        // Polls cond until it holds or timeoutMs passes. Each round advances the main looper by 10
        // ms and also sleeps 10 ms of real time, so background threads can post their results. The
        // final idle runs whatever is still queued. A timeout here fails nothing, which is why
        // callers assert afterwards.
        val end = System.currentTimeMillis() + timeoutMs
        while (!cond() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Installs the default layout's dialer as a launcher activity; its label can be changed later. */
    private fun installDialer(label: String): ActivityInfo {
        val pkg = "com.android.dialer"
        val cls = "com.android.dialer.main.impl.MainActivity"
        val me = Process.myUserHandle()
        val appInfo = ApplicationInfo().apply {
            // The label is set as the application's name and nonLocalizedLabel and as the
            // activity's nonLocalizedLabel, so whichever one is read yields the same title.
            packageName = pkg; name = label; nonLocalizedLabel = label; flags = ApplicationInfo.FLAG_INSTALLED; uid = 10123
        }
        val info = ActivityInfo().apply {
            packageName = pkg; name = cls; nonLocalizedLabel = label; applicationInfo = appInfo; exported = true
        }
        val spm = shadowOf(app.packageManager)
        spm.installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = appInfo })
        spm.addOrUpdateActivity(info)
        // Without a MAIN/LAUNCHER filter, the activity would not match launcher-intent queries.
        spm.addIntentFilterForActivity(ComponentName(pkg, cls), IntentFilter(Intent.ACTION_MAIN).apply {
            addCategory(Intent.CATEGORY_LAUNCHER)
        })
        // LauncherActivityInfo has no public constructor, so the hidden one taking
        // LauncherActivityInfoInternal is opened by reflection. The incremental state marks the
        // package as not loading, with full progress.
        val lai = LauncherActivityInfo::class.java
            .getDeclaredConstructor(Context::class.java, LauncherActivityInfoInternal::class.java)
            .apply { isAccessible = true }
            .newInstance(app, LauncherActivityInfoInternal(info, IncrementalStatesInfo(false, 1f, 0), me))
        // The shadow LauncherApps lists this activity under the current user's handle.
        shadowOf(app.getSystemService(LauncherApps::class.java)).addActivity(me, lai)
        return info
    }

    private fun shownTitles(): List<String?> =
        app.model.showingAppListLiveData.value.orEmpty().map { it.title }

    private fun whiteMode(adapter: FlipLauncherAdapter): Boolean =
        FlipLauncherAdapter::class.java.getDeclaredField("mIsWhiteMode").let { it.isAccessible = true; it.getBoolean(adapter) }

    @Test
    fun tileTitlesFollowWallpaperDarkness() {
        val launcher = Robolectric.buildActivity(FlipLauncher::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val rv = launcher.findViewById<RecyclerView>(R.id.recycle_view)
        val adapter = rv.adapter as FlipLauncherAdapter
        val wm = WallpaperManager.getInstance(app)
        val white = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        // An all-white 100x100 system wallpaper, followed by the change broadcast, must leave the
        // dark-wallpaper flag unset and the titles black.
        wm.setBitmap(white, null, true, WallpaperManager.FLAG_SYSTEM)
        app.sendBroadcast(Intent(Intent.ACTION_WALLPAPER_CHANGED))
        idleUntil { !WallpaperUtils.hasAppliedDarkWallpaper() && !whiteMode(adapter) }
        assertFalse(WallpaperUtils.hasAppliedDarkWallpaper())
        assertFalse(whiteMode(adapter))
        val black = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLACK) }
        // Switching to an all-black wallpaper must turn on white titles.
        wm.setBitmap(black, null, true, WallpaperManager.FLAG_SYSTEM)
        app.sendBroadcast(Intent(Intent.ACTION_WALLPAPER_CHANGED))
        idleUntil { whiteMode(adapter) }
        assertTrue(whiteMode(adapter))
    }

    @Test
    fun localeChangeReloadsTheApps() {
        installDialer("Phone")
        // Not made visible: the tiles' layout belongs to the grid's own tests.
        val controller = Robolectric.buildActivity(FlipLauncher::class.java).create().start().resume()
        // Waits until the dialer is the single shown app, so later posts come from the reload and
        // not from the first load.
        idleUntil { shownTitles().size == 1 }
        assertEquals("en", PreferenceUtils.getAppdataLanguage())
        val posts = ArrayList<List<Any?>>()
        // observeForever delivers the current value at once, which is why the list is cleared
        // right after.
        app.model.showingAppListLiveData.observeForever { posts.add(it.map { i -> i.title }) }
        posts.clear()
        // The platform switches the language; the launcher, which handles no config change itself, is recreated.
        RuntimeEnvironment.setQualifiers("fr")
        Locale.setDefault(Locale.FRENCH)
        // The launcher handles no configuration change itself, so passing the new configuration
        // recreates it. The reload that follows must store "fr" as the app-data language.
        controller.configurationChange(app.resources.configuration)
        idleUntil { posts.isNotEmpty() }
        assertEquals("fr", PreferenceUtils.getAppdataLanguage())
        // Every post after the switch must equal the final titles, so no list with the old titles
        // is posted in between.
        assertTrue(posts.all { it == shownTitles() })
    }

    @Test
    fun loadingOverlayShowsUntilTheAppsArrive() {
        val controller = Robolectric.buildActivity(FlipLauncher::class.java).create().start()
        val launcher = controller.get()
        val grid = launcher.findViewById<RecyclerView>(R.id.recycle_view)
        // Before resume, the loading overlay is in the hierarchy and the grid is invisible.
        assertTrue(launcher.findViewById<android.view.View>(R.id.lottie_loading_animation) != null)
        assertEquals(android.view.View.INVISIBLE, grid.visibility)
        controller.resume().visible()
        // The overlay counts as gone only once it is removed from the hierarchy, not merely
        // hidden.
        idleUntil { launcher.findViewById<android.view.View>(R.id.lottie_loading_animation) == null }
        assertTrue(launcher.findViewById<android.view.View>(R.id.lottie_loading_animation) == null)
        assertEquals(android.view.View.VISIBLE, grid.visibility)
        assertEquals(2, grid.adapter!!.itemCount) // header and edit button
    }

    @Test
    fun unlockAnimationPlaysWhenTheUserIsPresent() {
        // The permission is granted before setup, so the activity starts with it.
        shadowOf(app).grantPermissions("miui.permission.USE_INTERNAL_GENERAL_API")
        val controller = Robolectric.buildActivity(FlipLauncher::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = controller.get().supportFragmentManager.fragments
            .filterIsInstance<com.miui.FlipLauncherFragment>().single()
        val calls = ArrayList<String>()
        fragment.mUnlockAnimationStateMachine.addUnLockAnimationCallback(object : com.miui.fliphome.animator.IUnLockAnimationCallback {
            override fun prepareAnimation() { calls.add("prepare") }
            override fun showAnimation() { calls.add("show") }
            override fun resetAnimation() { calls.add("reset") }
            override fun cancelAnimation() { calls.add("cancel") }
        })
        val present = Intent(Intent.ACTION_USER_PRESENT)
        val locked = Intent("com.android.systemui.fsgesture")
            .putExtra("typeFrom", "typefrom_keyguard").putExtra("isEnter", true)
        app.sendBroadcast(present)
        shadowOf(Looper.getMainLooper()).idle()
        // Present, leave, lock, return and present again take the unlock state machine through a
        // full lock cycle.
        controller.pause().resume().pause()   // the user leaves home ...
        app.sendBroadcast(locked)             // ... and the keyguard locks
        shadowOf(Looper.getMainLooper()).idle()
        controller.stop().restart().start()
        app.sendBroadcast(present)
        shadowOf(Looper.getMainLooper()).idle()
        // Across the whole sequence, exactly one prepare followed by one show is recorded, with no
        // reset or cancel.
        assertEquals(listOf("prepare", "show"), calls)
    }
}

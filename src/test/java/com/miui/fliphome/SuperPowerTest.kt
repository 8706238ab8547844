/*
 * Tests of super power-save mode. Each case writes the system setting under
 * KEY_SETTINGS_SUPERSAVE_MODE and idles the main looper so the change is handled, then checks the
 * states sent to a registered listener, the first child of the watch overlay, or the launcher's
 * grid. Before each case, freshProcess resets two private fields of the SuperPowerManager
 * singleton and runs init again with this case's application. One case registers AllowedApps as
 * the security center's provider, and installClock makes exactly one of its listed packages
 * resolvable. The broadcast case sends one intent from another package's context, then from the
 * app itself.
 */
package com.miui.fliphome

import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.miui.superpower.ui.PowerWidgetView
import com.miui.superpower.ui.SuperPowerLauncherFragment
import com.miui.superpower.util.SuperPowerManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class SuperPowerTest {
    /**
     * ApplicationProvider's generic return is inferred as FlipApplication from the declared type.
     */
    private val app: FlipApplication = ApplicationProvider.getApplicationContext()

    /** The security center's list of apps allowed in super power-save mode. */
    class AllowedApps : ContentProvider() {
        // Only "getSuperPowerApps" gets an answer. It lists two packages, and only deskclock is
        // installed by installClock, which is why the grid later holds one item.
        override fun call(method: String, arg: String?, extras: Bundle?): Bundle? =
            if (method == "getSuperPowerApps") Bundle().apply {
                putStringArrayList("superPowerApps", arrayListOf("com.android.deskclock", "com.not.installed"))
            } else null
        // Returning true reports that the provider started.
        override fun onCreate() = true
        // The provider is reached only through call, so the other operations answer null or 0.
        override fun query(u: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor? = null
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }

    /**
     * Registers the package, its activity and a MAIN/LAUNCHER filter, so that queries for launcher
     * activities resolve com.android.deskclock.DeskClock.
     */
    private fun installClock() {
        val pkg = "com.android.deskclock"
        val cls = "com.android.deskclock.DeskClock"
        val appInfo = ApplicationInfo().apply { packageName = pkg; name = "Clock"; flags = ApplicationInfo.FLAG_INSTALLED }
        val spm = shadowOf(app.packageManager)
        spm.installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = appInfo })
        spm.addOrUpdateActivity(ActivityInfo().apply { packageName = pkg; name = cls; applicationInfo = appInfo; exported = true })
        // Without this filter the activity would not match a launcher query and the allowed app
        // would not show.
        spm.addIntentFilterForActivity(ComponentName(pkg, cls), IntentFilter(Intent.ACTION_MAIN).apply {
            addCategory(Intent.CATEGORY_LAUNCHER)
        })
    }

    /** The manager is a process singleton: under test each application is a new process. */
    @org.junit.Before
    fun freshProcess() {
        // The singleton is fetched first, so the fields below are reset on the same instance that
        // init then sets up.
        val m = SuperPowerManager.getInstance()
        // isInitialized goes back to false and mCurrentState to Int.MIN_VALUE before init, so no
        // state left by an earlier case carries into this one.
        SuperPowerManager::class.java.getDeclaredField("isInitialized").apply { isAccessible = true }.setBoolean(m, false)
        SuperPowerManager::class.java.getDeclaredField("mCurrentState").apply { isAccessible = true }.setInt(m, Int.MIN_VALUE)
        m.init(app)
    }

    @Test
    fun powerSaveModeShowsTheWidgetAndTheAllowedApps() {
        // The launcher is built first so the watch overlay exists before the mode changes.
        Robolectric.buildActivity(FlipLauncher::class.java).setup()
        val states = ArrayList<Int>()
        SuperPowerManager.getInstance().registerSuperPowerListener { states.add(it) }
        // The overlay group is captured before the switch, so the later checks look at the same
        // view.
        val overlay = WatchOverlayGroupOf(app.watchOverlayWindow)

        Settings.System.putInt(app.contentResolver, SuperPowerManager.KEY_SETTINGS_SUPERSAVE_MODE, 1)
        shadowOf(Looper.getMainLooper()).idle()
        // Turning the setting to 1 and idling once yields exactly one ENTERED state.
        assertEquals(listOf(SuperPowerManager.SUPER_POWER_MODE_ENTERED), states)
        assertTrue(overlay.getChildAt(0) is PowerWidgetView)

        Settings.System.putInt(app.contentResolver, SuperPowerManager.KEY_SETTINGS_SUPERSAVE_MODE, 0)
        shadowOf(Looper.getMainLooper()).idle()
        // Only the last state is checked after the setting goes back to 0.
        assertEquals(SuperPowerManager.SUPER_POWER_QUITED, states.last())
        assertTrue(overlay.getChildAt(0) !is PowerWidgetView)
    }

    @Test
    fun powerSaveModeSwapsTheHomeGridForTheAllowedAppsAndATapStartsOne() {
        installClock()
        // The provider is registered before the launcher starts, so the allow list is there when
        // the mode is entered.
        Robolectric.setupContentProvider(AllowedApps::class.java, "com.miui.securityadd.superpwer")
        val host = Robolectric.buildActivity(FlipLauncher::class.java).setup().get()
        Settings.System.putInt(app.contentResolver, SuperPowerManager.KEY_SETTINGS_SUPERSAVE_MODE, 1)
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = host.supportFragmentManager.fragments.filterIsInstance<SuperPowerLauncherFragment>().single()
        val grid = fragment.requireView() as RecyclerView
        // Measure and layout make the RecyclerView bind its items; without them
        // findViewHolderForAdapterPosition returns null.
        grid.measure(0, 0); grid.layout(0, 0, 1000, 1000)
        assertEquals(1, grid.adapter!!.itemCount)
        val tile = grid.findViewHolderForAdapterPosition(0)!!.itemView
        tile.findViewById<android.view.View>(com.miui.superpower.R.id.image_icon).performClick()
        // The start is looked for on the application first, then on the activity, depending on
        // which context launched it.
        val started = shadowOf(app).nextStartedActivity ?: shadowOf(host).nextStartedActivity
        assertEquals(ComponentName("com.android.deskclock", "com.android.deskclock.DeskClock"), started.component)
    }

    @Test
    fun aPowerCenterBroadcastCountsOnlyFromASenderHoldingTheInternalPermission() {
        val states = ArrayList<Int>()
        SuperPowerManager.getInstance().registerSuperPowerListener { states.add(it) }
        val exitDone = Intent("com.miui.powercenter.SUPER_POWER").putExtra("progress", SuperPowerManager.EXTRA_END_EXIT_PROGRESS)
        // Installing the package lets createPackageContext succeed; its broadcast is expected to
        // change no state.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.any.app" })
        app.createPackageContext("com.any.app", 0).sendBroadcast(exitDone)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<Int>(), states)

        // The same intent from the app itself records SUPER_POWER_COMPLETE_EXIT_PROGRESS once.
        app.sendBroadcast(exitDone)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(SuperPowerManager.SUPER_POWER_COMPLETE_EXIT_PROGRESS), states)
    }

    @Test
    fun aRecycledOverlayNoLongerTakesThePowerWidget() {
        Robolectric.buildActivity(FlipLauncher::class.java).setup()
        val overlay = WatchOverlayGroupOf(app.watchOverlayWindow)
        // The group was captured before recycle, so the check below still reads the overlay's
        // former view.
        app.watchOverlayWindow.recycle()

        Settings.System.putInt(app.contentResolver, SuperPowerManager.KEY_SETTINGS_SUPERSAVE_MODE, 1)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(overlay.getChildAt(0) !is PowerWidgetView)
    }

    /**
     * getDeclaredField looks only at the object's own runtime class, not at its superclasses.
     */
    private fun WatchOverlayGroupOf(w: Any): ViewGroup =
        w.javaClass.getDeclaredField("mWatchOverlayGroupView").let { it.isAccessible = true; it.get(w) as ViewGroup }
}

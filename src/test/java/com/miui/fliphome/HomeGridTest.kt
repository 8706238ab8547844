package com.miui.fliphome

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.IncrementalStatesInfo
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherActivityInfoInternal
import android.content.pm.LauncherApps
import android.content.pm.PackageInfo
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import android.os.Process
import android.os.UserHandle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.miui.fliphome.view.LauncherAppItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(AndroidJUnit4::class)
class HomeGridTest {
    private val app: FlipApplication = ApplicationProvider.getApplicationContext()
    private val me: UserHandle = Process.myUserHandle()

    /** The default layout's apps (R.xml.defalut_layout), as installed launcher activities. */
    private val defaults = listOf(
        "com.android.dialer" to "com.android.dialer.main.impl.MainActivity",
        "com.android.messaging" to "com.android.messaging.ui.conversationlist.ConversationListActivity",
        "com.android.camera2" to "com.android.camera.CameraLauncher",
        "com.android.deskclock" to "com.android.deskclock.DeskClock",
        "com.android.calculator2" to "com.android.calculator2.Calculator",
        "com.android.settings" to "com.android.settings.Settings",
    )

    private fun name(pkg: String) = pkg.substringAfterLast('.').replaceFirstChar { it.uppercase() }

    private fun install(pkg: String, cls: String, user: UserHandle = me) {
        val appInfo = ApplicationInfo().apply {
            packageName = pkg; name = name(pkg); nonLocalizedLabel = name(pkg); flags = ApplicationInfo.FLAG_INSTALLED
            uid = user.getUid(10000 + (pkg.hashCode() and 0xfff))
        }
        val info = ActivityInfo().apply {
            packageName = pkg; name = cls; nonLocalizedLabel = name(pkg); applicationInfo = appInfo; exported = true
        }
        val spm = shadowOf(app.packageManager)
        if (user == me) {
            spm.installPackage(PackageInfo().apply {
                packageName = pkg; applicationInfo = appInfo
            })
            spm.addOrUpdateActivity(info)
            spm.addIntentFilterForActivity(ComponentName(pkg, cls), IntentFilter(Intent.ACTION_MAIN).apply {
                addCategory(Intent.CATEGORY_LAUNCHER)
            })
        }
        val lai = LauncherActivityInfo::class.java
            .getDeclaredConstructor(Context::class.java, LauncherActivityInfoInternal::class.java)
            .apply { isAccessible = true }
            .newInstance(app, LauncherActivityInfoInternal(info, IncrementalStatesInfo(false, 1f, 0), user))
        shadowOf(app.getSystemService(LauncherApps::class.java)).addActivity(user, lai)
    }

    /** The label the platform reports for an app (LauncherActivityInfo.getLabel). */
    private fun label(pkg: String, user: UserHandle = me): String =
        app.getSystemService(LauncherApps::class.java).getActivityList(pkg, user).first().label.toString()

    private fun installDefaults() = defaults.forEach { (p, c) -> install(p, c) }

    /** Idles the main looper until the condition holds (the model works on its own thread). */
    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun start(): ActivityController<FlipLauncher> =
        Robolectric.buildActivity(FlipLauncher::class.java).setup()

    private fun grid(c: ActivityController<FlipLauncher>): RecyclerView =
        c.get().findViewById(R.id.recycle_view)

    /** Titles of the tiles the grid shows, in order. */
    private fun tiles(rv: RecyclerView): List<String> {
        shadowOf(Looper.getMainLooper()).idle()
        return (0 until rv.childCount).map { rv.getChildAt(it) }.filterIsInstance<LauncherAppItem>()
            .map { it.findViewById<TextView>(R.id.app_title).text.toString() }
    }

    private fun storedPackages(): List<String> {
        val f = app.createDeviceProtectedStorageContext().getDatabasePath("flip_app_list.db")
        SQLiteDatabase.openDatabase(f.path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery("SELECT packagename FROM apps ORDER BY sort_id", null).use { c ->
                return generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
            }
        }
    }

    private fun loaded(c: ActivityController<FlipLauncher>, n: Int): RecyclerView {
        val rv = grid(c)
        waitFor("grid of $n apps") { rv.adapter!!.itemCount == n + 2 }
        return rv
    }

    @Test
    fun j1_firstRunShowsDefaultLayoutAndStoresIt() {
        installDefaults()
        val c = start()
        val rv = loaded(c, defaults.size)
        assertEquals(View.VISIBLE, rv.visibility)
        assertEquals(defaults.map { label(it.first) }, tiles(rv))
        assertEquals(defaults.map { it.first }, storedPackages())
        // header first, edit button last
        assertEquals(0, rv.adapter!!.getItemViewType(0))
        assertEquals(2, rv.adapter!!.getItemViewType(defaults.size + 1))
    }
}

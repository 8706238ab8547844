package com.miui.fliphome.settings

import android.content.ComponentName
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherActivityInfoInternal
import android.content.pm.LauncherApps
import android.content.pm.PackageInfo
import android.os.Looper
import android.os.Process
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.miui.fliphome.FlipApplication
import com.miui.fliphome.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContextImpl
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/** The platform's continuity service: which packages may show on the cover screen. */
class FakeContinuity(private val pkgs: List<String>) {
    fun getContinuityVersion(): Long = 1L
    fun getContinuityActivities(key: String): List<String> = emptyList()
    fun getContinuityPackages(key: String): List<String> = pkgs
}

/**
 * Installs launcher apps allowed on the cover screen. Under this host LauncherActivityInfo.getLabel
 * falls back to the package name, so each package is named as its label.
 */
fun installCoverApps(vararg labels: String) {
    val apps = labels.map { it to it }
    val app = ApplicationProvider.getApplicationContext<FlipApplication>()
    val impl = app.baseContext
    Shadow.extract<ShadowContextImpl>(impl).setSystemService("continuity", FakeContinuity(apps.map { it.first }))
    val launcherApps = app.getSystemService(LauncherApps::class.java)
    apps.forEach { (pkg, label) ->
        val ai = ApplicationInfo().apply { packageName = pkg; name = pkg; nonLocalizedLabel = label }
        val act = ActivityInfo().apply {
            packageName = pkg; name = "$pkg.Main"; applicationInfo = ai; nonLocalizedLabel = label
        }
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = pkg; applicationInfo = ai; activities = arrayOf(act)
        })
        val internal = LauncherActivityInfoInternal(act, null, Process.myUserHandle())
        val info = ReflectionHelpers.callConstructor(LauncherActivityInfo::class.java,
            ClassParameter.from(Context::class.java, app),
            ClassParameter.from(LauncherActivityInfoInternal::class.java, internal))
        shadowOf(launcherApps).addActivity(Process.myUserHandle(), info)
    }
}

/** Idles the main looper until cond holds (background executors are real threads). */
fun waitFor(cond: () -> Boolean) {
    val end = System.currentTimeMillis() + 10000
    while (!cond()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    // Taps are debounced against the uptime, which starts near zero here.
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
}

fun RecyclerView.texts(): List<String> {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 20000)
    return (0 until childCount).mapNotNull { getChildAt(it).findViewById<TextView>(R.id.tv_title)?.text?.toString() }
}

@RunWith(AndroidJUnit4::class)
class AppSettingsTest {
    @Before
    fun apps() = installCoverApps("Banana", "Apple", "Cherry")

    @Test
    fun addAnAppAndLeaveSavesItToTheHomeGrid() {
        val controller = Robolectric.buildActivity(AppSettingOutsideActivity::class.java).setup()
        val rv = controller.get().findViewById<RecyclerView>(R.id.app_setting_recycler_view)
        val notAdded = controller.get().getString(R.string.app_setting_item_title_not_added)
        waitFor { rv.adapter!!.itemCount > 0 }
        assertEquals(listOf(notAdded, "Apple", "Banana", "Cherry"), rv.texts())

        val banana = (0 until rv.childCount).map { rv.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_title)?.text == "Banana" }
        banana.findViewById<View>(R.id.iv_operation).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val added = controller.get().getString(R.string.app_setting_item_title_added)
        assertEquals(listOf(added, "Banana", notAdded, "Apple", "Cherry"), rv.texts())

        controller.pause().stop()
        val model = FlipApplication.getInstance().model
        waitFor { model.showingAppListLiveData.value?.map { it.title } == listOf("Banana") }
    }
}

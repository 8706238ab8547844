/*
 * Helpers shared by the Robolectric tests. They register a "continuity" system service on the base
 * context, install an app that both the package manager and LauncherApps report, reset the widget
 * model singleton, and poll a condition while time moves. waitFor is how tests let the main looper
 * and background threads make progress. freshWidgetModel uses it to wait for work queued on
 * UI_HELPER_EXECUTOR. Each helper acts on the application given by ApplicationProvider.
 */
package com.miui.fliphome

import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherActivityInfoInternal
import android.content.pm.LauncherApps
import android.content.pm.PackageInfo
import android.graphics.drawable.Drawable
import android.os.Looper
import android.os.Process
import androidx.test.core.app.ApplicationProvider
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContextImpl
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import com.miui.fliphome.utils.Executors
import com.miui.fliphome.widget.model.FlipWidgetModel

/** The platform's "continuity" service: the allow lists of the cover screen. */
class FakeContinuityService(private val packages: List<String>) {
    /**
     * The answers are fixed: version 1, no activities for any key, the given packages for every
     * key, and icon list updates are dropped.
     */
    fun getContinuityVersion(): Long = 1L
    fun getContinuityActivities(key: String): List<String> = emptyList()
    fun getContinuityPackages(key: String): List<String> = packages
    fun updateFlipLauncherIconList(list: List<String>) {}
}

object SupportFixtures {
    /**
     * The getter runs on each access, so it returns whichever application the current test has.
     */
    val app: FlipApplication get() = ApplicationProvider.getApplicationContext()

    fun allowOnCoverScreen(vararg packages: String) {
        // The service is set on the base ContextImpl, so getSystemService("continuity") through
        // that context returns this object.
        Shadow.extract<ShadowContextImpl>(app.baseContext)
            .setSystemService("continuity", FakeContinuityService(packages.toList()))
    }

    /** Installs an app with one launcher activity, for the package manager and LauncherApps. */
    fun installLauncherApp(pkg: String, label: String, icon: Drawable? = null) {
        val ai = ApplicationInfo().apply {
            packageName = pkg; nonLocalizedLabel = label; enabled = true
        }
        // The activity is named after the package, for example installLauncherApp("com.a", "A")
        // gives com.a.Main.
        val act = ActivityInfo().apply {
            packageName = pkg; name = "$pkg.Main"; applicationInfo = ai
            nonLocalizedLabel = label; enabled = true; exported = true
        }
        // The drawable is mapped to resource id 1 of the package; with no icon, act.icon keeps its
        // default and nothing is mapped.
        icon?.let { act.icon = 1; shadowOf(app.packageManager).addDrawableResolution(pkg, 1, it) }
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = pkg; applicationInfo = ai; activities = arrayOf(act)
        })
        val user = Process.myUserHandle()
        // LauncherActivityInfo is built through reflection from the context and an internal info
        // for this user, then added to the LauncherApps shadow for the same user.
        val info = ReflectionHelpers.callConstructor(LauncherActivityInfo::class.java,
            ClassParameter.from(android.content.Context::class.java, app),
            ClassParameter.from(LauncherActivityInfoInternal::class.java, LauncherActivityInfoInternal(act, null, user)))
        shadowOf(app.getSystemService(LauncherApps::class.java)).addActivity(user, info)
    }

    /** Singletons outlive a Robolectric test: start the widget model afresh, as a new process would. */
    fun freshWidgetModel() {
        // Clearing the static instance makes the next getInstance build a new model.
        ReflectionHelpers.setStaticField(FlipWidgetModel::class.java, "mInstance", null)
        FlipWidgetModel.getInstance().getAddedListBlocked()
        repeat(3) { // its start-up load, then the saves that loads may post
            // Each round queues a task that counts the latch down, then waits until it has run.
            val done = CountDownLatch(1)
            Executors.UI_HELPER_EXECUTOR.execute { done.countDown() }
            waitFor { done.count == 0L }
        }
    }

    /** Idles the main looper until [done] holds, while background threads run. */
    fun waitFor(timeoutMs: Long = 10_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            // Idling first lets main-looper work that is already posted run before the check.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            // The sleep gives background threads real time; idleMainLooper then moves the clock 20
            // ms, running main-looper tasks that fall due.
            Thread.sleep(20)
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
        }
        // One last check after the deadline: the result is true if the condition holds now,
        // otherwise false, and callers assert on it.
        return done()
    }
}

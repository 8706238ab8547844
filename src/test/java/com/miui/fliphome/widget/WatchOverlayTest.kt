/*
 * Starts the app with one clock widget package in place and drives its watch overlay the way the
 * platform would. Foreground-app changes go through the listener the overlay registered with
 * ProcessManager. The test waits until the overlay is attached and its pager holds the markup
 * widget and the recent-task card, then swipes to the card. It pushes a task through
 * FakeTaskService, taps it, and waits until the task is started. Last, it checks that the camera
 * package hides the overlay, that another app shows it, and that the provider's showFlipWatch call
 * hides and shows it again.
 */
package com.miui.fliphome.widget

import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.miui.fliphome.FlipApplication
import com.miui.fliphome.FlipHomeProvider
import com.miui.fliphome.R
import com.miui.fliphome.recents.FakeTaskService
import com.miui.fliphome.recents.RecentsModel
import com.miui.fliphome.settings.waitFor
import com.miui.fliphome.settings.widget.plantWidgets
import com.miui.fliphome.widget.ui.RecentTaskView
import com.miui.fliphome.widget.ui.WidgetPagerView
import com.miui.fliphome.widget.ui.maml.FlipMaMlHostView
import miui.process.ForegroundInfo
import miui.process.IForegroundInfoListener
import miui.process.ProcessManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers
import java.util.concurrent.TimeUnit

/** The app as it starts on a phone whose preset widget packages are already in place. */
class WatchTestApp : FlipApplication() {
    override fun onCreate() {
        // This runs before super.onCreate, so the widget model built during app start already sees
        // the package.
        plantWidgets("dynamic_clock" to "theme_clock")
        super.onCreate()
    }
}

@RunWith(AndroidJUnit4::class)
@Config(application = WatchTestApp::class,
    shadows = [FakeTaskService.TaskManagerShadow::class, FakeTaskService.ActivityManagerShadow::class])
class WatchOverlayTest {
    /**
     * What the platform does when the foreground app changes: it calls the listener this app's
     * overlay registered with ProcessManager (earlier app starts in this JVM registered theirs too).
     */
    private fun foreground(pkg: String) {
        val overlay = FlipApplication.getInstance().watchOverlayWindow
        val listener = ReflectionHelpers.getField<IForegroundInfoListener>(overlay, "mAppObserver")
        // The static list also holds listeners from earlier app starts in this JVM, so the test
        // checks membership rather than equality.
        assertTrue(ReflectionHelpers.getStaticField<List<IForegroundInfoListener>>(
            ProcessManager::class.java, "sForegroundInfoListeners").contains(listener))
        listener.onForegroundInfoChanged(ForegroundInfo().apply { mForegroundPackageName = pkg })
        // Idling two seconds of main-looper time lets the show or hide work posted by the listener
        // finish.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
    }

    private fun WidgetPagerView.swipeUp() {
        val t = SystemClock.uptimeMillis()
        val x = width / 2f
        // The gesture goes from y=300 in ten 25 px steps to y=50: 250 px upward in 120 ms.
        dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 300f, 0))
        for (i in 1..10) dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 300f - i * 25, 0))
        dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, 50f, 0))
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
    }

    @Test
    fun overlayShowsSavedWidgetsSwipesAndHidesForListedApps() {
        val overlay = FlipApplication.getInstance().watchOverlayWindow
        val group = ReflectionHelpers.getField<View>(overlay, "mWatchOverlayGroupView")
        val pager = group.findViewById<WidgetPagerView>(R.id.pager)
        foreground("com.miui.fliphome")
        // mChildViews stays null until the pager receives its views; two entries means the saved
        // clock widget plus the recent-task card.
        waitFor { group.isAttachedToWindow && ReflectionHelpers.getField<List<View>?>(pager, "mChildViews")?.size == 2 }
        val widgets = ReflectionHelpers.getField<List<View>>(pager, "mChildViews")
        assertTrue(widgets[0] is FlipMaMlHostView)
        assertTrue(widgets[1] is RecentTaskView)

        pager.swipeUp()
        // Page 1 is the recent-task card.
        assertEquals(1, pager.currentItem)

        // A task stack change from the platform fills the recent-task card; a tap opens the task.
        FakeTaskService.reset()
        FakeTaskService.addTask(31, "com.example.mail")
        // Calls the task-stack callback directly, as the platform would.
        RecentsModel.getInstance(FlipApplication.getInstance()).onTaskStackChangedBackground()
        val tasks = ReflectionHelpers.getField<RecyclerView>(widgets[1], "mRecyclerView")
        // Each poll idles 250 ms so the update posted from the background reaches the adapter.
        waitFor { ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS); tasks.adapter!!.itemCount == 1 }
        // measure(0, 0) is unspecified in both directions; the 400x400 layout then creates the
        // holder for position 0.
        tasks.measure(0, 0); tasks.layout(0, 0, 400, 400)
        tasks.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitFor { FakeTaskService.startedFromRecents.contains(31) }

        // The camera package detaches the overlay, and another app attaches it again.
        foreground("com.android.camera")
        assertTrue(!group.isAttachedToWindow)
        foreground("com.example.game")
        assertTrue(group.isAttachedToWindow)

        val provider = Robolectric.buildContentProvider(FlipHomeProvider::class.java).create().get()
        // The caller is set to the current foreground app; "false" detaches the overlay and "true"
        // attaches it again.
        shadowOf(provider).setCallingPackage("com.example.game")
        provider.call("showFlipWatch", "false", null)
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertTrue(!group.isAttachedToWindow)
        provider.call("showFlipWatch", "true", null)
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertTrue(group.isAttachedToWindow)
    }
}

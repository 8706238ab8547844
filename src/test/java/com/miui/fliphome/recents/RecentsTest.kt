/*
 * Drives the launcher's recents overview under Robolectric, with the task services routed to
 * FakeTaskService through the shadows in @Config. Each test seeds tasks, opens the overview on a
 * launcher, acts with synthesized touches or clicks, and then waits until FakeTaskService or the
 * launcher shows the result. newLauncher keeps at most one launcher alive, and tearDown destroys
 * the last one. waitFor polls with main-looper idles and real sleeps, because some effects arrive
 * from background threads.
 */
package com.miui.fliphome.recents

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.miui.fliphome.FlipLauncher
import com.miui.fliphome.LauncherState
import com.miui.fliphome.R
import com.miui.fliphome.recents.views.RecentsView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import com.miui.fliphome.RecentsAndFSGestureUtils
import com.android.systemui.shared.recents.system.ProcessManagerWrapper
import org.junit.After
import org.junit.Before
import org.robolectric.android.controller.ActivityController
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import android.app.ActivityManager
import org.robolectric.shadows.ShadowSystemClock
import java.util.concurrent.TimeUnit

@RunWith(AndroidJUnit4::class)
@Config(shadows = [FakeTaskService.TaskManagerShadow::class, FakeTaskService.ActivityManagerShadow::class])
class RecentsTest {
    /**
     * Runs the main-looper tasks already due, without moving the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Before
    fun setUp() = FakeTaskService.reset()

    /**
     * Controllers of the launchers built by newLauncher; after each newLauncher call it holds only
     * the newest.
     */
    private val launchers = ArrayList<ActivityController<FlipLauncher>>()

    // The event bus is process-wide: a launcher left alive would keep its recents views subscribed.
    @After
    fun tearDown() = launchers.forEach { it.pause().stop().destroy() }

    /**
     * Destroys and forgets every earlier launcher, then builds a new one and drives it through
     * setup to the resumed state.
     */
    private fun newLauncher(): FlipLauncher {
        launchers.forEach { it.pause().stop().destroy() }
        launchers.clear()
        return Robolectric.buildActivity(FlipLauncher::class.java).also { launchers.add(it) }.setup().get()
    }

    /**
     * Without an argument this builds a new launcher, destroying the previous one; j22 passes the
     * same launcher to reopen recents on it.
     */
    private fun openRecents(launcher: FlipLauncher = newLauncher()): FlipLauncher {
        launcher.stateManager.goToState(LauncherState.OVERVIEW, false)
        idle()
        return launcher
    }

    private fun emptyView(launcher: FlipLauncher): TextView {
        val rv = launcher.recentsView
        // Expects exactly one TextView among the recents view's direct children; single() throws
        // on none or more.
        return (0 until rv.childCount).map { rv.getChildAt(it) }.filterIsInstance<TextView>().single()
    }

    @Test
    fun j17_openRecentsShowsTaskCardsOrEmptyView() {
        // With no tasks seeded, the overview shows only the empty view with its message.
        var launcher = openRecents()
        assertEquals(LauncherState.OVERVIEW, launcher.stateManager.state)
        assertEquals(View.VISIBLE, launcher.recentsContainer.visibility)
        assertEquals(View.VISIBLE, emptyView(launcher).visibility)
        assertEquals(launcher.getString(R.string.recents_empty_message), emptyView(launcher).text.toString())

        FakeTaskService.addTask(11, "com.example.mail")
        FakeTaskService.addTask(12, "com.example.maps")
        // The tasks are added after the first launcher was built, and this new launcher then shows
        // them.
        launcher = openRecents()
        val ids = launcher.recentsView.taskViews.map { it.task.key.id }
        // Sorted, so the order of cards in the stack is not part of the check.
        assertEquals(listOf(11, 12), ids.sorted())
        assertEquals(View.VISIBLE, launcher.recentsView.taskStackView.visibility)
        assertNotEquals(View.VISIBLE, emptyView(launcher).visibility)

        // The standalone recents activity shows the same cards.
        val controller = Robolectric.buildActivity(RecentsActivity::class.java).setup()
        // This controller is not in launchers, so tearDown does not destroy it; that is done by
        // hand below.
        val recentsView = controller.get().getOverviewPanel<RecentsView>()
        assertEquals(listOf(11, 12), recentsView.taskViews.map { it.task.key.id }.sorted())
        controller.pause().stop().destroy()
    }

    private fun touch(launcher: FlipLauncher, action: Int, x: Float, y: Float, downTime: Long) {
        // Every event of one gesture shares downTime, while the event time is the current uptime,
        // which drag advances between events.
        val ev = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0)
        // The touch is given to the recents window's container in its own coordinates.
        launcher.recentsContainer.dispatchTouchEvent(ev)
        ev.recycle()
    }

    /**
     * Converts v's window position into recents_container coordinates: a view at window (100,
     * 400), 200 by 300, with the container at (0, 100) gives (200, 450).
     */
    private fun centerOf(v: View): Pair<Float, Float> {
        val loc = IntArray(2)
        val c = IntArray(2)
        v.getLocationInWindow(loc)
        (v.rootView.findViewById<View>(R.id.recents_container)).getLocationInWindow(c)
        return Pair(loc[0] - c[0] + v.width / 2f, loc[1] - c[1] + v.height / 2f)
    }

    /**
     * Gives up after 5 s of wall time with an AssertionError naming what; each round idles the
     * main looper, then sleeps 20 ms so other threads can progress.
     */
    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!cond()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out: $what")
            idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun j18_tapCardStartsItsTaskFromRecents() {
        FakeTaskService.addTask(21, "com.example.mail")
        val launcher = openRecents()
        val card = launcher.recentsView.taskViews.first { it.task.key.id == 21 }
        val (x, y) = centerOf(card)
        val t = SystemClock.uptimeMillis()
        // DOWN and UP at one point with no moves in between form a tap.
        touch(launcher, MotionEvent.ACTION_DOWN, x, y, t)
        touch(launcher, MotionEvent.ACTION_UP, x, y, t)
        // Polled, because the start may be posted rather than made during the UP.
        waitFor("task started") { FakeTaskService.startedFromRecents.contains(21) }
    }

    /**
     * Sends DOWN, then ten MOVEs in equal steps 16 ms apart on the shadow clock, then UP 16 ms
     * later at the end point; with dx = -1080, each MOVE lands 108 px further left.
     */
    private fun drag(launcher: FlipLauncher, card: View, dx: Float, dy: Float) {
        val (x, y) = centerOf(card)
        val t = SystemClock.uptimeMillis()
        touch(launcher, MotionEvent.ACTION_DOWN, x, y, t)
        for (i in 1..10) {
            ShadowSystemClock.advanceBy(16, TimeUnit.MILLISECONDS)
            touch(launcher, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, t)
        }
        ShadowSystemClock.advanceBy(16, TimeUnit.MILLISECONDS)
        touch(launcher, MotionEvent.ACTION_UP, x + dx, y + dy, t)
    }

    @Test
    fun j19_swipeCardAwayRemovesTaskAndKillsItsProcess() {
        FakeTaskService.addTask(31, "com.example.mail")
        FakeTaskService.addTask(32, "com.example.maps")
        val launcher = openRecents()
        val card = launcher.recentsView.taskViews.first { it.task.key.id == 31 }
        // Swipes the card left by its own width.
        drag(launcher, card, -card.width.toFloat(), 0f)
        waitFor("task removed") { !FakeTaskService.taskIds().contains(31) }
        assertEquals(listOf(32), FakeTaskService.taskIds())
        // Only the swiped task's package had its background processes killed.
        assertEquals(listOf("com.example.mail"), FakeTaskService.killedPackages)
        assertEquals(listOf(32), launcher.recentsView.taskViews.map { it.task.key.id })
    }

    /**
     * Converts MB to bytes for the shadowed memory info: 1000 gives 1,048,576,000.
     */
    private fun setFreeMemoryMb(mb: Long) {
        val am = RuntimeEnvironment.getApplication().getSystemService(ActivityManager::class.java)
        val info = ActivityManager.MemoryInfo()
        info.availMem = mb * 1024 * 1024
        shadowOf(am).setMemoryInfo(info)
    }

    @Test
    fun j20_clearAllDismissesCardsCleansAndToastsFreedMemory() {
        FakeTaskService.addTask(41, "com.example.mail")
        FakeTaskService.addTask(42, "com.example.maps")
        var freeMb = 1000L
        setFreeMemoryMb(freeMb)
        // Each removal raises free memory by 100 MB, so removing both tasks takes it from 1000 to
        // 1200, and the toast shows the 200 difference.
        FakeTaskService.onTaskRemoved = Runnable { freeMb += 100; setFreeMemoryMb(freeMb) }
        val launcher = openRecents()
        launcher.findViewById<View>(R.id.clearAnimView).performClick()
        waitFor("tasks cleaned") { FakeTaskService.taskIds().isEmpty() }
        // The clear animation, then the toast 300 ms later on the background looper.
        waitFor("freed-memory toast") {
            // Moves the main looper 100 ms per round so the delayed toast can come due.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            ShadowToast.getLatestToast() != null
        }
        assertEquals(launcher.getString(R.string.memory_clear_result_mega, "200"), ShadowToast.getTextOfLatestToast())
        assertEquals(0, launcher.recentsView.taskViews.size)
        // Clearing every task also leaves the overview.
        assertEquals(LauncherState.NORMAL, launcher.stateManager.state)
    }

    @Test
    fun j21_lockedAppSurvivesCleaningUntilUnlocked() {
        FakeTaskService.addTask(51, "com.example.mail")
        FakeTaskService.addTask(52, "com.example.maps")
        var launcher = openRecents()
        // The lock gesture (a downward drag in the horizontal stack style) ends in this call.
        val card = launcher.recentsView.taskViews.first { it.task.key.id == 51 }
        // Calls the lock path directly with a no-op callback.
        RecentsAndFSGestureUtils.lockOrUnlockApp(card.task, true) {}
        waitFor("locked") { card.task.isLocked }
        // The lock is seen through ProcessManagerWrapper for the package and user 0.
        assertTrue(ProcessManagerWrapper.isLockedApplication("com.example.mail", 0))

        launcher.findViewById<View>(R.id.clearAnimView).performClick()
        // Waits only on 52; the locked task 51 must stay after clear-all.
        waitFor("unlocked task cleaned") { !FakeTaskService.taskIds().contains(52) }
        assertEquals(listOf(51), FakeTaskService.taskIds())

        RecentsAndFSGestureUtils.lockOrUnlockApp(card.task, false) {}
        waitFor("unlocked") { !card.task.isLocked }
        // A new launcher is built, and recents opened on it, before the second clear-all.
        launcher = openRecents()
        launcher.findViewById<View>(R.id.clearAnimView).performClick()
        waitFor("task cleaned after unlock") { FakeTaskService.taskIds().isEmpty() }
    }

    private fun assertLeftRecents(launcher: FlipLauncher, how: String) {
        // Moves the main looper 2 s so the exit transition finishes before the state is checked.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals(how, LauncherState.NORMAL, launcher.stateManager.state)
        assertNotEquals(how, View.VISIBLE, launcher.recentsContainer.visibility)
    }

    @Test
    fun j22_leaveRecentsByBackTapOnEmptySpaceOrPullDown() {
        FakeTaskService.addTask(61, "com.example.mail")
        val launcher = openRecents()
        launcher.onBackPressed()
        assertLeftRecents(launcher, "back")

        openRecents(launcher)
        val stack = launcher.recentsView.taskStackView
        val card = launcher.recentsView.taskViews.single()
        // Beside the lone, centred card (the clear-all button sits below it).
        val x = card.left / 2f
        val y = (card.top + card.bottom) / 2f
        val t = SystemClock.uptimeMillis()
        touch(launcher, MotionEvent.ACTION_DOWN, x, y, t)
        touch(launcher, MotionEvent.ACTION_UP, x, y, t)
        assertLeftRecents(launcher, "tap on empty space")

        openRecents(launcher)
        // Pulls the lone card down by the full stack height.
        drag(launcher, launcher.recentsView.taskViews.single(), 0f, stack.height.toFloat())
        assertLeftRecents(launcher, "pull-down")
    }
}

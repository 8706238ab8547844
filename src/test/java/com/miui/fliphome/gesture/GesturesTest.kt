package com.miui.fliphome.gesture

import android.app.ActivityManager
import android.app.IApplicationThread
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Intent
import android.os.Binder
import android.os.Bundle
import android.os.Looper
import android.os.Parcel
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.android.systemui.shared.recents.IOverviewProxy
import com.android.wm.shell.recents.IRecentTasks
import com.android.wm.shell.recents.IRecentsAnimationController
import com.miui.fliphome.FlipApplication
import com.miui.fliphome.FlipLauncher
import com.miui.fliphome.LauncherState
import com.miui.fliphome.gesture.animation.IGestureAnimationRunner
import com.miui.fliphome.gesture.service.TouchInteractionService
import com.miui.fliphome.utils.DeviceConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(AndroidJUnit4::class)
@Config(shadows = [ShadowTaskList::class])
class GesturesTest {

    /** SystemUI's shell as the launcher sees it: records the recents transitions it is asked for. */
    class FakeShell : Binder(), IRecentTasks {
        val runners = ArrayList<IGestureAnimationRunner>()
        init { attachInterface(this, "com.android.wm.shell.recents.IRecentTasks") }
        override fun asBinder() = this
        override fun getRecentTasks(maxNum: Int, flags: Int, userId: Int) = null
        override fun startRecentsTransition(intent: PendingIntent?, fillIn: Intent?, options: Bundle?,
                appThread: IApplicationThread?, listener: IGestureAnimationRunner) { runners.add(listener) }
    }

    /** The shell's recents animation controller: records finish(toHome) calls. */
    class FakeController : IRecentsAnimationController.Stub() {
        val finishes = ArrayList<Boolean>()
        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            data.enforceInterface("com.android.wm.shell.recents.IRecentsAnimationController")
            if (code == FIRST_CALL_TRANSACTION + 2) finishes.add(data.readBoolean())
            reply?.writeNoException()
            return true
        }
    }

    private fun idle(ms: Long = 0) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

    private fun startLauncherWithShell(): Pair<FlipLauncher, FakeShell> {
        val launcher = Robolectric.buildActivity(FlipLauncher::class.java).setup().get()
        idle()
        val shell = FakeShell()
        val service = Robolectric.setupService(TouchInteractionService::class.java)
        val proxy = service.onBind(Intent()) as IOverviewProxy
        proxy.onInitialize(Bundle().apply { putBinder(IOverviewProxy.KEY_EXTRA_SHELL_RECENT_TASKS, shell) })
        // The phone as its user has it: set up (provisioned) and this user in the foreground.
        val app = FlipApplication.getInstance()
        Settings.Global.putInt(app.contentResolver, Settings.Global.DEVICE_PROVISIONED, 1)
        app.contentResolver.notifyChange(Settings.Global.getUriFor(Settings.Global.DEVICE_PROVISIONED), null)
        // This user is the running one. (BroadcastManager registers its receiver through the
        // flags form of registerReceiverAsUser, which Robolectric does not route, so the
        // USER_SWITCHED broadcast cannot reach it here; its state is set as that broadcast would.)
        val userField = app.broadcastManager.javaClass.getDeclaredField("mUserIdIsCurrentId")
        userField.isAccessible = true
        userField.setBoolean(app.broadcastManager, true)
        idle()
        return launcher to shell
    }

    private fun inputHelper(): GestureInputHelper {
        val f = BaseGestureImpl::class.java.getDeclaredField("mGestureInputHelper")
        f.isAccessible = true
        return f.get(FlipApplication.getInstance().gestureImpl) as GestureInputHelper
    }

    private var downTime = 0L
    private fun ev(action: Int, x: Float, y: Float): MotionEvent {
        if (action == MotionEvent.ACTION_DOWN) downTime = SystemClock.uptimeMillis()
        return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0)
    }

    /** Feeds a swipe from the bottom edge up to [toY], 16 ms per step, as the input monitor would. */
    private fun swipeUp(helper: GestureInputHelper, toY: Float, steps: Int = 8, lift: Boolean = true) {
        val w = DeviceConfig.deviceWidth / 2f
        val h = DeviceConfig.deviceHeight.toFloat()
        helper.onInputEvent(ev(MotionEvent.ACTION_DOWN, w, h - 5))
        for (i in 1..steps) {
            idle(16)
            helper.onInputEvent(ev(MotionEvent.ACTION_MOVE, w, h - 5 - (h - 5 - toY) * i / steps))
        }
        if (lift) helper.onInputEvent(ev(MotionEvent.ACTION_UP, w, toY))
    }

    /** Lets the finger rest at [y] for [ms]: the monitor keeps reporting the same point. */
    private fun hold(helper: GestureInputHelper, y: Float, ms: Int) {
        for (i in 0 until ms / 16) {
            idle(16)
            helper.onInputEvent(ev(MotionEvent.ACTION_MOVE, DeviceConfig.deviceWidth / 2f, y))
        }
    }

    @Test
    fun j23_swipeUpFromAnApp_flickGoesHome_holdShowsRecents() {
        val (launcher, shell) = startLauncherWithShell()
        val app = ComponentName("com.example.app", "com.example.app.Main")
        ShadowTaskList.tasks = listOf(ShadowTaskList.task(7, app))
        FlipApplication.getInstance().gestureImpl.onResumed(app)
        val helper = inputHelper()
        val h = DeviceConfig.deviceHeight.toFloat()

        // A quick flick: the shell's recents transition is asked for, then finished to home.
        swipeUp(helper, h / 2, lift = false)
        assertEquals(1, shell.runners.size)
        val toHome = FakeController()
        shell.runners[0].onAnimationStart(toHome, arrayOf(), arrayOf(), null, null, null)
        idle()
        helper.onInputEvent(ev(MotionEvent.ACTION_UP, DeviceConfig.deviceWidth / 2f, h / 2))
        idle(2000)
        assertEquals(listOf(true), toHome.finishes)
        assertEquals(LauncherState.NORMAL, launcher.stateManager.state)

        // Up past the safe area and a rest there: recents opens while the finger is down.
        swipeUp(helper, h / 4, lift = false)
        assertEquals(2, shell.runners.size)
        val toRecents = FakeController()
        shell.runners[1].onAnimationStart(toRecents, arrayOf(), arrayOf(), null, null, null)
        hold(helper, h / 4, 400)
        assertEquals(LauncherState.OVERVIEW, launcher.stateManager.state)
        helper.onInputEvent(ev(MotionEvent.ACTION_UP, DeviceConfig.deviceWidth / 2f, h / 4))
        idle(2000)
        assertEquals(LauncherState.OVERVIEW, launcher.stateManager.state)
    }
}

package com.miui.fliphome.gesture

import android.app.IApplicationThread
import android.app.KeyguardManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Intent
import android.graphics.Rect
import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import android.os.SystemClock
import android.provider.Settings
import android.view.Choreographer
import android.view.IRemoteAnimationFinishedCallback
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.SurfaceControl
import android.view.WindowManager
import android.view.WindowManager.TRANSIT_OLD_ACTIVITY_OPEN
import android.window.IRemoteTransitionFinishedCallback
import android.window.RemoteTransition
import android.window.TransitionFilter
import android.window.TransitionInfo
import android.window.WindowContainerTransaction
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.android.systemui.shared.recents.IOverviewProxy
import com.android.wm.shell.recents.IRecentTasks
import com.android.wm.shell.recents.IRecentsAnimationController
import com.android.wm.shell.transition.IShellTransitions
import com.miui.fliphome.FlipApplication
import com.miui.fliphome.FlipLauncher
import com.miui.fliphome.LauncherState
import com.miui.fliphome.broadcast.BroadcastManager
import com.miui.fliphome.gesture.animation.IGestureAnimationRunner
import com.miui.fliphome.gesture.service.TouchInteractionService
import com.miui.fliphome.utils.DeviceConfig
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

@RunWith(AndroidJUnit4::class)
@Config(shadows = [GestureShadows.TaskList::class, GestureShadows.InjectedInput::class])
class GesturesTest {

    /** SystemUI's shell as the launcher sees it: records the recents transitions it is asked for. */
    class FakeShell : Binder(), IRecentTasks {
        val runners = ArrayList<IGestureAnimationRunner>()
        val transitions = FakeTransitions()
        /** Set: the shell starts the recents animation at once, as a phone's shell does. */
        var startAtOnce: FakeController? = null
        init { attachInterface(this, "com.android.wm.shell.recents.IRecentTasks") }
        override fun asBinder() = this
        override fun getRecentTasks(maxNum: Int, flags: Int, userId: Int) = null
        override fun startRecentsTransition(intent: PendingIntent?, fillIn: Intent?, options: Bundle?,
                appThread: IApplicationThread?, listener: IGestureAnimationRunner) {
            runners.add(listener)
            startAtOnce?.let { listener.onAnimationStart(it, arrayOf(), arrayOf(), null, null, null) }
        }
    }

    /** The shell's transitions: records the remote transitions registered with it. */
    class FakeTransitions : IShellTransitions.Stub() {
        val registered = ArrayList<RemoteTransition>()
        override fun getShellApplyToken(): IBinder? = null
        override fun registerRemote(filter: TransitionFilter?, remoteTransition: RemoteTransition) { registered.add(remoteTransition) }
        override fun unregisterRemote(remoteTransition: RemoteTransition) { registered.remove(remoteTransition) }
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

    /**
     * The stub thread outlives the case, as the app's process would: it stops here, so that the
     * stub windows' work of an ended case doesn't run while Robolectric resets the displays (it
     * would end the thread). Robolectric empties its queue and lets it run for the next case.
     */
    @After
    fun stopStubThread() = shadowOf(TouchInteractionService.BACKGROUND_EXECUTOR.looper).pause()

    private fun startLauncherWithShell(): Pair<FlipLauncher, FakeShell> {
        val shell = FakeShell()
        bindSystemUi(shell)
        val launcher = Robolectric.buildActivity(FlipLauncher::class.java).setup().get()
        idle()
        // The phone as its user has it: set up (provisioned) and this user in the foreground.
        val app = FlipApplication.getInstance()
        Settings.Global.putInt(app.contentResolver, Settings.Global.DEVICE_PROVISIONED, 1)
        app.contentResolver.notifyChange(Settings.Global.getUriFor(Settings.Global.DEVICE_PROVISIONED), null)
        // This user is the running one.
        deliverToHub(Intent(BroadcastManager.ACTION_USER_SWITCHED).putExtra(BroadcastManager.EXTRA_USER_HANDLE, 0))
        idle()
        return launcher to shell
    }

    /** SystemUI binds the quickstep service and hands over its shell binders. */
    private fun bindSystemUi(shell: FakeShell) {
        val proxy = Robolectric.setupService(TouchInteractionService::class.java).onBind(Intent()) as IOverviewProxy
        proxy.onInitialize(Bundle().apply {
            putBinder(IOverviewProxy.KEY_EXTRA_SHELL_RECENT_TASKS, shell)
            putBinder(IOverviewProxy.KEY_EXTRA_SHELL_SHELL_TRANSITIONS, shell.transitions)
        })
    }

    /** Sends a system broadcast; the app's broadcast hub receives it as on a device. */
    private fun deliverToHub(intent: Intent) {
        FlipApplication.getInstance().sendBroadcast(intent)
        idle()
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

    /**
     * The same swipe with one event a frame, between the app's frames, as the input monitor hands
     * them over on a phone. Robolectric moves its clock on by a frame each time a frame is asked
     * for, so with an animation running, 16 ms of idling between moves would move it ~300 ms.
     */
    private fun swipeUpOnePerFrame(helper: GestureInputHelper, toY: Float, steps: Int = 8) {
        val w = DeviceConfig.deviceWidth / 2f
        val h = DeviceConfig.deviceHeight.toFloat()
        helper.onInputEvent(ev(MotionEvent.ACTION_DOWN, w, h - 5))
        var i = 0
        Choreographer.getInstance().postFrameCallback(object : Choreographer.FrameCallback {
            override fun doFrame(frameTimeNanos: Long) {
                if (++i > steps) return helper.onInputEvent(ev(MotionEvent.ACTION_UP, w, toY))
                helper.onInputEvent(ev(MotionEvent.ACTION_MOVE, w, h - 5 - (h - 5 - toY) * i / steps))
                Choreographer.getInstance().postFrameCallback(this)
            }
        })
        idle()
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
        GestureShadows.TaskList.tasks = listOf(GestureShadows.TaskList.task(7, app))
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

    @Test
    fun j23_flickGoesHomeWhenTheShellStartsTheAnimationMidGesture() {
        val (launcher, shell) = startLauncherWithShell()
        val mail = ComponentName("com.example.mail", "com.example.mail.Main")
        GestureShadows.TaskList.tasks = listOf(GestureShadows.TaskList.task(31, mail))
        FlipApplication.getInstance().gestureImpl.onResumed(mail)
        val toHome = FakeController()
        shell.startAtOnce = toHome
        swipeUpOnePerFrame(inputHelper(), 211f)
        idle(2000)
        assertEquals(listOf(true), toHome.finishes)
        assertEquals(LauncherState.NORMAL, launcher.stateManager.state)
    }

    private fun flick(helper: GestureInputHelper) = swipeUp(helper, DeviceConfig.deviceHeight / 2f)

    @Test
    fun j24_swipeUpOnHome_inRecents_onKeyguard() {
        val (launcher, _) = startLauncherWithShell()
        val home = launcher.componentName
        GestureShadows.TaskList.tasks = listOf(GestureShadows.TaskList.task(1, home))
        FlipApplication.getInstance().gestureImpl.onResumed(home)
        val helper = inputHelper()
        val w = DeviceConfig.deviceWidth / 2f
        val h = DeviceConfig.deviceHeight.toFloat()

        // Home: a rest high up enters recents; back down and lift returns home.
        swipeUp(helper, h / 4, lift = false)
        hold(helper, h / 4, 400)
        assertEquals(LauncherState.OVERVIEW, launcher.stateManager.state)
        for (i in 1..6) { idle(16); helper.onInputEvent(ev(MotionEvent.ACTION_MOVE, w, h / 4 + (h * 3 / 4 - 10) * i / 6)) }
        hold(helper, h - 10, 100)
        helper.onInputEvent(ev(MotionEvent.ACTION_UP, w, h - 10))
        idle(1000)
        assertEquals(LauncherState.NORMAL, launcher.stateManager.state)

        // Home: rest high up and lift there stays in recents.
        swipeUp(helper, h / 4, lift = false)
        hold(helper, h / 4, 400)
        helper.onInputEvent(ev(MotionEvent.ACTION_UP, w, h / 4))
        idle(1000)
        assertEquals(LauncherState.OVERVIEW, launcher.stateManager.state)

        // Recents: a flick up goes home.
        flick(helper)
        idle(1000)
        assertEquals(LauncherState.NORMAL, launcher.stateManager.state)

        // Keyguard: it locks and asks for the gesture; a flick up sends HOME.
        shadowOf(launcher.getSystemService(KeyguardManager::class.java)).setinRestrictedInputMode(true)
        deliverToHub(Intent(BroadcastManager.ACTION_FSG_STATE_CHANGE)
                .putExtra("typeFrom", BroadcastManager.TYPE_FROM_KEYGUARD).putExtra("isEnter", false))
        idle()
        GestureShadows.InjectedInput.events.clear()
        flick(helper)
        idle(100)
        val keys = GestureShadows.InjectedInput.events.map { (it as KeyEvent).keyCode to it.action }
        assertEquals(listOf(KeyEvent.KEYCODE_HOME to KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME to KeyEvent.ACTION_UP), keys)
    }

    private fun stub(name: String): GestureStubView? {
        val f = BaseGestureImpl::class.java.getDeclaredField(name)
        f.isAccessible = true
        return f.get(FlipApplication.getInstance().gestureImpl) as GestureStubView?
    }

    private fun flushStubThread() {
        val done = CountDownLatch(1)
        TouchInteractionService.BACKGROUND_EXECUTOR.execute { done.countDown() }
        assertTrue(done.await(5, TimeUnit.SECONDS))
    }

    /** Hands the event to the stub window on its own thread, as the window manager would. */
    private fun touchStub(stub: GestureStubView, e: MotionEvent) {
        val done = CountDownLatch(1)
        TouchInteractionService.BACKGROUND_EXECUTOR.execute { stub.dispatchTouchEvent(e); done.countDown() }
        assertTrue(done.await(5, TimeUnit.SECONDS))
    }

    @Test
    fun j25_edgeSwipeFromTheLeftSendsBack() {
        startLauncherWithShell()
        val app = ComponentName("com.example.app", "com.example.app.Main")
        GestureShadows.TaskList.tasks = listOf(GestureShadows.TaskList.task(7, app))
        FlipApplication.getInstance().gestureImpl.onResumed(app)
        val deadline = System.nanoTime() + 5_000_000_000
        while (stub("mGestureStubLeft") == null && System.nanoTime() < deadline) { idle(); Thread.sleep(20) }
        val left = stub("mGestureStubLeft")!!
        // Lets the stub windows settle: their show/hide work runs on the stub thread, some delayed.
        repeat(3) { idle(500); flushStubThread() }
        GestureShadows.InjectedInput.events.clear()
        val y = DeviceConfig.deviceHeight / 2f
        touchStub(left, ev(MotionEvent.ACTION_DOWN, 3f, y))
        for (i in 1..8) { idle(16); touchStub(left, ev(MotionEvent.ACTION_MOVE, 3f + 20f * i, y)) }
        idle(16)
        touchStub(left, ev(MotionEvent.ACTION_UP, 163f, y))
        idle(100)
        val keys = GestureShadows.InjectedInput.events.map { (it as KeyEvent).keyCode to it.action }
        assertEquals(listOf(KeyEvent.KEYCODE_BACK to KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK to KeyEvent.ACTION_UP), keys)
    }

    @Test
    fun j26_launchAndCloseAnimationsRunAndFinish() {
        val (launcher, shell) = startLauncherWithShell()
        // Closing an app back to the launcher: the launcher's transition is registered with the shell,
        // and with SystemUI's new shell when it binds again (after a restart).
        assertEquals(1, shell.transitions.registered.size)
        val restarted = FakeShell()
        bindSystemUi(restarted)
        idle()
        assertEquals(1, restarted.transitions.registered.size)

        // Launching from a tile: the options carry the launcher's remote animation.
        val tile = launcher.rootView
        val options = launcher.getActivityLaunchOptions(tile, Rect(0, 0, 60, 60))
        var launched = false
        options.remoteAnimationAdapter.runner.onAnimationStart(TRANSIT_OLD_ACTIVITY_OPEN, arrayOf(), arrayOf(), arrayOf(),
                object : IRemoteAnimationFinishedCallback.Stub() { override fun onAnimationFinished() { launched = true } })
        idle(2000)
        assertTrue(launched)

        var closed = false
        shell.transitions.registered[0].remoteTransition.startAnimation(Binder(), TransitionInfo(WindowManager.TRANSIT_TO_FRONT, 0),
                SurfaceControl.Transaction(), object : IRemoteTransitionFinishedCallback.Stub() {
                    override fun onTransitionFinished(wct: WindowContainerTransaction?, sct: SurfaceControl.Transaction?) { closed = true }
                })
        idle(2000)
        assertTrue(closed)
    }
}

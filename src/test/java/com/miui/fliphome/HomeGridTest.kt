/*
 * Robolectric tests that drive the cover-screen launcher from the outside and check both the grid
 * of tiles and the rows in flip_app_list.db. Each test installs launcher activities into the
 * shadowed package manager and LauncherApps, starts FlipLauncher, and waits until the app model,
 * which loads on its own thread, has filled the RecyclerView. It then acts through real touch
 * events, broadcasts, LauncherApps callbacks, content-observer notifications and UserManager quiet
 * mode. setUp must run before any install or start, so that new singletons and the registered
 * "continuity" and "security" services are what the launcher finds. The `security` map is shared
 * state that j6 rewrites between notifications.
 */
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
import android.content.res.XmlResourceParser
import android.database.sqlite.SQLiteDatabase
import android.graphics.drawable.AdaptiveIconDrawable
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.os.SystemClock
import android.os.UserHandle
import android.os.UserManager
import android.util.Xml
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.miui.fliphome.adapter.FlipLauncherAdapter
import com.miui.fliphome.apps.LauncherAppsCompat
import com.miui.fliphome.apps.UserManagerCompat
import com.miui.fliphome.defautlayout.DefaultLayout
import com.miui.fliphome.model.AppDatabaseHelper
import com.miui.fliphome.settings.AppSettingOutsideActivity
import com.miui.fliphome.shortcut.ShortcutInfo
import com.miui.fliphome.utils.PreferenceUtils
import com.miui.fliphome.view.LauncherAppItem
import com.miui.fliphome.wallpaper.DesktopWallpaperManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowContextImpl
import org.robolectric.shadows.ShadowLauncherApps
import org.robolectric.shadows.ShadowLooper
import java.io.StringReader
import java.lang.reflect.Proxy
import java.util.concurrent.TimeUnit

@RunWith(AndroidJUnit4::class)
class HomeGridTest {
    /**
     * Robolectric builds a new Application for each test, so this is the instance that setUp
     * prepares.
     */
    private val app: FlipApplication = ApplicationProvider.getApplicationContext()
    private val me: UserHandle = Process.myUserHandle()
    /**
     * This is a getter, so each use asks the current app for the service rather than keeping one
     * from field initialisation.
     */
    private val launcherApps get() = app.getSystemService(LauncherApps::class.java)

    /** The default layout's apps (R.xml.defalut_layout), as installed launcher activities. */
    private val defaults = listOf(
        "com.android.dialer" to "com.android.dialer.main.impl.MainActivity",
        "com.android.messaging" to "com.android.messaging.ui.conversationlist.ConversationListActivity",
        "com.android.camera2" to "com.android.camera.CameraLauncher",
        "com.android.deskclock" to "com.android.deskclock.DeskClock",
        "com.android.calculator2" to "com.android.calculator2.Calculator",
        "com.android.settings" to "com.android.settings.Settings",
    )
    /**
     * The order here is the order j1 expects the grid and the database to show on a first run.
     */
    private val pkgs = defaults.map { it.first }
    private val DIALER = pkgs[0]

    /** Stand-in of the platform's "continuity" service: the apps allowed on the cover screen. */
    /** Stand-in of the platform's "security" service: privacy-hidden packages per user id. */
    class SecurityService {
        /**
         * The privacy lists are keyed by user id. An id with no entry reads as an empty list,
         * which means no hidden apps.
         */
        val privacy = mutableMapOf<Int, List<String>>()
        fun getAllPrivacyApps(userId: Int): List<String> = privacy[userId] ?: emptyList()
        /**
         * This always answers empty, whatever the user.
         */
        fun getAllGameStorageApps(userId: Int): List<String> = emptyList()
    }

    /** A badge broadcast as MIUI's Intent carries it: its sender is the system UI. */
    class SenderIntent(action: String) : Intent(action) {
        /**
         * Every instance reports the same sender, whatever its action or extras.
         */
        fun getSender(): String = "com.android.systemui"
    }

    /**
     * JUnit makes a new test instance per method, so each test starts with an empty privacy map.
     */
    private val security = SecurityService()

    @Before
    fun setUp() {
        // A new process for each test: singletons made for an earlier test's Application go.
        listOf(PreferenceUtils::class.java, UserManagerCompat::class.java, LauncherAppsCompat::class.java).forEach {
            // Each class keeps a static sInstance. Nulling it with a null receiver, which is
            // allowed for a static field, stops a test from reusing the object made against an
            // earlier Application.
            it.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        }
        // The ShadowContextImpl of the base context lets getSystemService(name) return the objects
        // registered below.
        val base = Shadow.extract<ShadowContextImpl>(app.baseContext)
        // It gets all six default packages, calculator included, even in j1 where calculator is
        // not installed.
        base.setSystemService("continuity", FakeContinuityService(pkgs))
        base.setSystemService("security", security)
        // BroadcastManager's receiver takes broadcasts only from holders of this permission.
        shadowOf(app).grantPermissions("miui.permission.USE_INTERNAL_GENERAL_API")
    }

    /**
     * For example, "com.android.dialer" becomes "Dialer". It is used as both the label and the
     * application name.
     */
    private fun name(pkg: String) = pkg.substringAfterLast('.').replaceFirstChar { it.uppercase() }

    /**
     * For the primary user the app is also put in the package manager with a MAIN/LAUNCHER filter.
     * For any other user, such as j8's work profile, the app is visible only through LauncherApps.
     */
    private fun install(pkg: String, cls: String, user: UserHandle = me) {
        val appInfo = ApplicationInfo().apply {
            packageName = pkg; name = name(pkg); nonLocalizedLabel = name(pkg)
            flags = ApplicationInfo.FLAG_INSTALLED; enabled = true
            // The app id is 10000 plus the low 12 bits of the package name's hash, so it lies in
            // 10000..14095. getUid then folds in the user's id.
            uid = user.getUid(10000 + (pkg.hashCode() and 0xfff))
        }
        val info = ActivityInfo().apply {
            packageName = pkg; name = cls; nonLocalizedLabel = name(pkg); applicationInfo = appInfo; exported = true
        }
        if (user == me) {
            val spm = shadowOf(app.packageManager)
            spm.installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = appInfo })
            spm.addOrUpdateActivity(info)
            spm.addIntentFilterForActivity(ComponentName(pkg, cls), IntentFilter(Intent.ACTION_MAIN).apply {
                addCategory(Intent.CATEGORY_LAUNCHER)
            })
        }
        // The LauncherActivityInfo constructor is not public, so it is reached by reflection,
        // wrapping the ActivityInfo and the user in a LauncherActivityInfoInternal.
        val lai = LauncherActivityInfo::class.java
            .getDeclaredConstructor(Context::class.java, LauncherActivityInfoInternal::class.java)
            .apply { isAccessible = true }
            .newInstance(app, LauncherActivityInfoInternal(info, IncrementalStatesInfo(false, 1f, 0), user))
        // These two calls make getActivityList and the application-info lookup answer for this
        // user.
        shadowOf(launcherApps).addActivity(user, lai)
        shadowOf(launcherApps).addApplicationInfo(user, pkg, appInfo)
    }

    /**
     * Installs all six defaults for the primary user only.
     */
    private fun installDefaults() = defaults.forEach { (p, c) -> install(p, c) }

    /** The label the platform reports for an app (LauncherActivityInfo.getLabel). */
    private fun label(pkg: String, user: UserHandle = me): String =
        launcherApps.getActivityList(pkg, user).first().label.toString()

    /** Idles the main looper until the condition holds (the model works on its own thread). */
    private fun waitFor(what: String, cond: () -> Boolean) {
        // The deadline is 10 s of wall-clock time, because the model thread runs in real time and
        // not on the paused looper.
        val end = System.currentTimeMillis() + 10_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            // Each round advances the main looper by 50 ms so posted and delayed work runs, then
            // sleeps 20 ms so background threads can progress.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
        // Once the condition holds, this drains whatever the last round posted, so later
        // assertions see settled views.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * setup() takes the activity through create, start, resume and visible.
     */
    private fun start(): ActivityController<FlipLauncher> =
        Robolectric.buildActivity(FlipLauncher::class.java).setup()

    private fun grid(c: ActivityController<FlipLauncher>): RecyclerView = c.get().findViewById(R.id.recycle_view)

    private fun holders(rv: RecyclerView): List<FlipLauncherAdapter.FlipLauncherViewHolder> {
        // Idling first lets pending layout and binding finish. Only laid-out children are read,
        // not every adapter position, so off-screen tiles are absent.
        shadowOf(Looper.getMainLooper()).idle()
        // filterIsInstance drops the header and edit-button holders, leaving only app tiles.
        return (0 until rv.childCount).map { rv.getChildViewHolder(rv.getChildAt(it)) }
            .filterIsInstance<FlipLauncherAdapter.FlipLauncherViewHolder>()
    }

    /** Packages of the tiles the grid shows, in order. */
    private fun shown(rv: RecyclerView) = holders(rv).map { it.mShortcutInfo.packageName }

    /**
     * Matches on both package and user, because j8 shows the same dialer once per profile. It
     * throws NoSuchElementException if the tile is not bound.
     */
    private fun tile(rv: RecyclerView, pkg: String, user: UserHandle = me): LauncherAppItem =
        holders(rv).first { it.mShortcutInfo.packageName == pkg && it.mShortcutInfo.user == user }.mLauncherAppItemView

    /**
     * Returns null when the count view is not visible, whatever text it still holds.
     */
    private fun badge(rv: RecyclerView, pkg: String): String? =
        tile(rv, pkg).findViewById<TextView>(R.id.app_msgcount).takeIf { it.visibility == View.VISIBLE }?.text?.toString()

    /** Whether the tile's icon is drawn grey (an adaptive icon greys its layers). */
    private fun grey(rv: RecyclerView, pkg: String, user: UserHandle = me): Boolean {
        // For an adaptive icon the background layer is checked, or the foreground when there is no
        // background. Any colour filter at all counts as grey.
        val d = (tile(rv, pkg, user).appIcon as ImageView).drawable
        return (if (d is AdaptiveIconDrawable) d.background ?: d.foreground else d)?.colorFilter != null
    }

    /**
     * 255 is full opacity. j8 reads a lower value as dimmed.
     */
    private fun alpha(rv: RecyclerView, pkg: String, user: UserHandle = me) =
        (tile(rv, pkg, user).appIcon as ImageView).drawable.alpha

    /**
     * Reads the database in device-protected storage, read-only and in sort_id order. The table is
     * "apps" by default, and j6 also reads "hide_apps". No rows give an empty list.
     */
    private fun storedPackages(table: String = "apps"): List<String> {
        val f = app.createDeviceProtectedStorageContext().getDatabasePath("flip_app_list.db")
        SQLiteDatabase.openDatabase(f.path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery("SELECT packagename FROM $table ORDER BY sort_id", null).use { c ->
                return generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
            }
        }
    }

    /**
     * Waits until the adapter holds n tiles plus the header and the edit button, for example 8
     * items for the six defaults. The description string carries the counts so that a timeout
     * shows how far loading got.
     */
    private fun loaded(c: ActivityController<FlipLauncher>, n: Int): RecyclerView {
        val rv = grid(c)
        waitFor("grid of $n apps ${rv.adapter!!.itemCount} ${app.model.mShowingAppList.size} ${app.model.showingAppListLiveData.value?.size} ${rv.visibility} ${holders(rv).size}") { rv.adapter!!.itemCount == n + 2 && holders(rv).size == minOf(n, holders(rv).size) }
        // Once the wallpaper service is up, its thread takes the dark or light again and every tile
        // is bound anew, which ends a press: that comes before a finger does.
        val wallpaper = DesktopWallpaperManager::class.java.getDeclaredField("mHandler").apply { isAccessible = true }
        // The private mHandler is read by reflection so its looper can be run to the end before
        // any gesture. The main looper is then idled to bind the tiles again.
        shadowOf((wallpaper.get(app.desktopWallpaperManager) as Handler).looper).runToEndOfTasks()
        shadowOf(Looper.getMainLooper()).idle()
        return rv
    }

    /** A finger on the grid (or another view), in that view's coordinates. */
    private fun touch(target: View, action: Int, x: Float, y: Float, down: Long) =
        target.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0))

    /** Centre of a tile in the grid's coordinates (or of any view in its own). */
    private fun centre(v: View): Pair<Float, Float> =
        if (v.parent is RecyclerView) (v.left + v.width / 2f) to (v.top + v.height / 2f)
        else (v.width / 2f) to (v.height / 2f)

    /**
     * Pairs with centre: events for a tile go to its grid, in the grid's coordinates, and any
     * other view gets them itself.
     */
    private fun target(v: View): View = (v.parent as? RecyclerView) ?: v

    /** A tap on the view's place in the window, as the display hands it to the launcher. */
    private fun tap(v: View) {
        // Window coordinates are used because the events go to the root view, so the whole
        // hierarchy, menus included, routes them.
        val at = IntArray(2).also { v.getLocationInWindow(it) }
        val (x, y) = at[0] + v.width / 2f to at[1] + v.height / 2f
        val down = SystemClock.uptimeMillis()
        touch(v.rootView, MotionEvent.ACTION_DOWN, x, y, down)
        // Only 50 ms pass between down and up, well short of a long press. Both events share one
        // down time, which makes them a single gesture.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        touch(v.rootView, MotionEvent.ACTION_UP, x, y, down)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Holds the finger on a tile until the long press fires; returns the down time. */
    private fun press(v: View): Long {
        // Sends only the down event. Callers finish the gesture with moves or an up carrying the
        // returned down time.
        val (x, y) = centre(v)
        val down = SystemClock.uptimeMillis()
        touch(target(v), MotionEvent.ACTION_DOWN, x, y, down)
        // Advancing the looper by the long-press timeout plus 100 ms lets the long-press callback
        // fire.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100L, TimeUnit.MILLISECONDS)
        return down
    }

    private fun sendBadge(pkg: String, cls: String, text: String) {
        // The component is sent as one "package/class" string. SenderIntent supplies the sender
        // the receiver checks.
        app.sendBroadcast(SenderIntent("android.intent.action.APPLICATION_MESSAGE_UPDATE")
            .putExtra("android.intent.extra.update_application_component_name", "$pkg/$cls")
            .putExtra("android.intent.extra.update_application_message_text", text))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Delivers a LauncherApps event to every registered callback, as the platform does. */
    private fun launcherAppsEvent(call: (LauncherApps.Callback) -> Unit) {
        // The shadow keeps its callbacks in a static list, hence the null receiver.
        val f = ShadowLauncherApps::class.java.getDeclaredField("callbacks").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        (f.get(null) as List<android.util.Pair<LauncherApps.Callback, *>>).toList().forEach { call(it.first) }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * On a first run, only defaults that are installed reach the grid and the "apps" table, in
     * layout order, with the platform's labels. The header and the edit button sit at each end.
     */
    @Test
    fun j1_firstRunShowsInstalledDefaultAppsAndStoresThem() {
        // Calculator is left uninstalled, although the continuity service still allows it.
        defaults.filter { it.first != "com.android.calculator2" }.forEach { (p, c) -> install(p, c) }
        val expected = pkgs - "com.android.calculator2"
        val c = start()
        val rv = loaded(c, expected.size)
        assertEquals(View.VISIBLE, rv.visibility)
        assertEquals(expected, shown(rv))
        assertEquals(expected.map { label(it) }, holders(rv).map {
            it.mLauncherAppItemView.findViewById<TextView>(R.id.app_title).text.toString()
        })
        assertEquals(expected, storedPackages())
        // header first, edit button last
        assertEquals(FlipLauncherAdapter.FLIP_LAUNCHER_HEADER_ITEM_VIEW_TYPE, rv.adapter!!.getItemViewType(0))
        // With five tiles, the edit button is at position 6: the header at 0 and the tiles at
        // 1..5.
        assertEquals(FlipLauncherAdapter.FLIP_LAUNCHER_EDIT_BUTTON_TYPE, rv.adapter!!.getItemViewType(expected.size + 1))
    }

    /**
     * Entries lacking a package name or a class name are dropped while the layout is parsed.
     */
    @Test
    fun j1_defaultLayoutSkipsEntriesWithoutClassOrPackage() {
        // An empty packageName on the second entry and a missing className on the third are the
        // two rejected cases.
        val pull = Xml.newPullParser().apply { setInput(StringReader("""<favorites>
            <appicon packageName="com.android.dialer" className="com.android.dialer.main.impl.MainActivity" />
            <appicon packageName="" className="com.android.messaging.Main" />
            <appicon packageName="com.android.camera2" />
            </favorites>""")) }
        // The layout as the resources hand it out: an XmlResourceParser over that text.
        val xml = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(XmlResourceParser::class.java)) { _, m, args ->
            pull.javaClass.getMethod(m.name, *m.parameterTypes).invoke(pull, *(args ?: arrayOf()))
        } as XmlResourceParser
        // The parser is private, so it is called by reflection with the DefaultLayout object as
        // receiver.
        val parse = DefaultLayout::class.java.getDeclaredMethod("parseAppsFromXml", XmlResourceParser::class.java)
        @Suppress("UNCHECKED_CAST")
        val apps = parse.apply { isAccessible = true }.invoke(DefaultLayout, xml) as List<ShortcutInfo>
        assertEquals(listOf(DIALER), apps.map { it.packageName })
    }

    /**
     * Tapping a tile starts its activity in a new task, and the app's badge then disappears.
     */
    @Test
    fun j2_tapLaunchesTheAppAndClearsItsBadge() {
        installDefaults()
        val c = start()
        val rv = loaded(c, pkgs.size)
        sendBadge(DIALER, defaults[0].second, "3")
        waitFor("badge") { badge(rv, DIALER) == "3" }

        val root = c.get().findViewById<android.view.ViewGroup>(R.id.root_view)
        tap(tile(rv, DIALER))

        // nextStartedActivity is null when nothing was started, so the next line would fail.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(ComponentName(DIALER, defaults[0].second), started.component)
        // The infix `and` binds tighter than `!=`, so this tests the NEW_TASK bit.
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        waitFor("badge cleared") { badge(rv, DIALER) == null }
    }

    /**
     * A long press without moving opens the shortcut menu, and tapping the menu removes that app
     * from both the grid and the "apps" table.
     */
    @Test
    fun j3_longPressRemoveTakesTheAppOffGridAndDatabase() {
        installDefaults()
        val c = start()
        val rv = loaded(c, pkgs.size)
        val a = c.get()
        val t = tile(rv, "com.android.camera2")
        val down = press(t)
        val (x, y) = centre(t)
        // The up event carries the press's down time, so it ends the same gesture.
        touch(rv, MotionEvent.ACTION_UP, x, y, down)
        shadowOf(Looper.getMainLooper()).idle()
        val menu = a.findViewById<View>(R.id.shortcut_menu)
        assertEquals(View.VISIBLE, menu.visibility)

        tap(menu)

        // The remaining apps keep their original relative order.
        val rest = pkgs - "com.android.camera2"
        waitFor("removed") { shown(rv) == rest && storedPackages() == rest }
    }

    /**
     * Dragging a tile moves it, the new order is stored, and a fresh model reads it back.
     */
    @Test
    fun j4_dragReordersAndTheOrderSurvivesARestart() {
        installDefaults()
        val c = start()
        val rv = loaded(c, pkgs.size)
        val a = c.get()
        val from = tile(rv, DIALER)
        val to = tile(rv, pkgs[2])
        val down = press(from)
        val (x0, y0) = centre(from)
        val (x1, y1) = centre(to)
        for (i in 1..30) { // then held over the target while the grid settles
            // f rises by 1/20 per step up to step 20 and stays at 1 for the last ten steps. For
            // example, step 10 puts the finger halfway, 20 px right of the target's centre counted
            // in. That is 1.5 s of simulated time in all.
            val f = minOf(i, 20) / 20f
            touch(rv, MotionEvent.ACTION_MOVE, x0 + (x1 - x0 + 20) * f, y0 + (y1 - y0) * f, down)
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        }
        touch(rv, MotionEvent.ACTION_UP, x1 + 20, y1, down)
        shadowOf(Looper.getMainLooper()).idle()

        // the dialer left the first place and the shown order is the stored one
        waitFor("reordered") { shown(rv).first() == pkgs[1] }
        val moved = shown(rv)
        assertEquals(pkgs.toSet(), moved.toSet())
        assertTrue(moved.indexOf(DIALER) > 0)
        // The database order must match the grid exactly, not just the first place.
        waitFor("stored order") { storedPackages() == moved }

        // restart: the process' model is gone, the next launcher reads the database
        c.pause().stop().destroy()
        // Nulling the private model field means the second launcher cannot take the order from
        // memory, so a matching order proves it came from the database.
        FlipApplication::class.java.getDeclaredField("mModel").apply { isAccessible = true }.set(app, null)
        val rv2 = loaded(start(), pkgs.size)
        assertEquals(moved, shown(rv2))
    }

    /**
     * The edit button at the end of the grid opens AppSettingOutsideActivity.
     */
    @Test
    fun j5_editButtonOpensAppSettings() {
        installDefaults()
        val c = start()
        val rv = loaded(c, pkgs.size)
        // The edit button is the last adapter item. It must be scrolled into view to be bound
        // before findViewById can find it.
        rv.scrollToPosition(rv.adapter!!.itemCount - 1)
        shadowOf(Looper.getMainLooper()).idle()

        tap(rv.findViewById(R.id.edit_btn))

        assertEquals(ComponentName(app, AppSettingOutsideActivity::class.java),
            shadowOf(app).nextStartedActivity.component)
    }

    /**
     * Three outside events each change the grid: a package removal, a suspension and the privacy
     * list.
     */
    @Test
    fun j6_packageRemovedSuspendedOrHiddenUpdatesTheGrid() {
        installDefaults()
        val c = start()
        val rv = loaded(c, pkgs.size)

        // Removal goes through the shadow's own notifier. Suspension below is delivered to the
        // callbacks directly.
        shadowOf(launcherApps).notifyPackageRemoved("com.android.messaging")
        waitFor("removed") { "com.android.messaging" !in shown(rv) && "com.android.messaging" !in storedPackages() }

        launcherAppsEvent { it.onPackagesSuspended(arrayOf("com.android.camera2"), me) }
        waitFor("greyed") { grey(rv, "com.android.camera2") }
        // Only the suspended app is greyed.
        assertFalse(grey(rv, DIALER))

        val hidden = listOf("com.android.deskclock", "com.android.calculator2")
        // The new list takes effect only when observers are told, through the change notification
        // on the next line.
        security.privacy[me.identifier] = hidden
        app.contentResolver.notifyChange(
            Uri.parse("content://com.miui.securitycenter.provider/update_privacyapps_icon"), null)
        waitFor("hidden") { hidden.none { it in shown(rv) || it in storedPackages() } }
        // Both hidden packages are recorded in "hide_apps", whatever their order.
        assertEquals(hidden.toSet(), storedPackages("hide_apps").toSet())

        // Both un-hidden at once: both come back, and their hide rows go.
        security.privacy[me.identifier] = emptyList()
        app.contentResolver.notifyChange(
            Uri.parse("content://com.miui.securitycenter.provider/update_privacyapps_icon"), null)
        waitFor("shown again") { hidden.all { it in shown(rv) && it in storedPackages() } }
        assertEquals(emptyList<String>(), storedPackages("hide_apps"))
    }

    /**
     * A badge broadcast puts the count on its app's tile only. A broadcast with no component
     * clears every badge.
     */
    @Test
    fun j7_badgeBroadcastShowsTheCount() {
        installDefaults()
        val c = start()
        val rv = loaded(c, pkgs.size)
        assertNull(badge(rv, DIALER))

        sendBadge(DIALER, defaults[0].second, "5")

        waitFor("badge") { badge(rv, DIALER) == "5" }
        assertNull(badge(rv, pkgs[1]))

        // A message without a component clears every badge.
        sendBadge(pkgs[1], defaults[1].second, "3")
        waitFor("second badge") { badge(rv, pkgs[1]) == "3" }
        // This intent has no extras at all, neither a component nor a text.
        app.sendBroadcast(SenderIntent("android.intent.action.APPLICATION_MESSAGE_UPDATE"))
        waitFor("badges cleared") { badge(rv, DIALER) == null && badge(rv, pkgs[1]) == null }
    }

    /**
     * Quiet mode on the work profile greys and dims only that profile's tiles, and turning it off
     * restores them.
     */
    @Test
    fun j8_pausedWorkProfileGreysItsTilesAndResumingRestoresThem() {
        installDefaults()
        // This adds user 10 as a profile of the primary user, with the flag value the inline
        // comment names.
        shadowOf(app.getSystemService(UserManager::class.java))
            .addProfile(me.identifier, 10, "work", 0x20 /* UserInfo.FLAG_MANAGED_PROFILE */)
        val work = UserHandle.of(10)
        // The work copy exists only in LauncherApps, since install skips the package manager for
        // other users.
        install(DIALER, defaults[0].second, work)
        // a later run: the work profile's dialer was put on the grid before
        PreferenceUtils.setLoadDefaultLayout(true)
        // Seeds the "apps" table with the dialer once per user before the launcher starts, so
        // loaded waits for two tiles.
        AppDatabaseHelper(app.createDeviceProtectedStorageContext()).refreshAllAppList(listOf(
            ShortcutInfo(ComponentName(DIALER, defaults[0].second), me),
            ShortcutInfo(ComponentName(DIALER, defaults[0].second), work)))
        val c = start()
        val rv = loaded(c, 2)

        app.getSystemService(UserManager::class.java).requestQuietModeEnabled(true, work)
        // Both the colour filter and an alpha below 255 are required on the work tile.
        waitFor("greyed") { grey(rv, DIALER, work) && alpha(rv, DIALER, work) < 255 }
        assertFalse(grey(rv, DIALER))
        // The personal dialer keeps full opacity.
        assertEquals(255, alpha(rv, DIALER))

        app.getSystemService(UserManager::class.java).requestQuietModeEnabled(false, work)
        waitFor("restored") { !grey(rv, DIALER, work) && alpha(rv, DIALER, work) == 255 }
    }
}


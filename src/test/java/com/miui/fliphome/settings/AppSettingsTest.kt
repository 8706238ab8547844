/*
 * Drives AppSettingOutsideActivity under Robolectric. installCoverApps seeds launcher apps allowed
 * on the cover screen, and the activity fills its list asynchronously, so each test waits for
 * items first. Tests read titles with texts, find rows with tile, tap their operation buttons or
 * drag them. They then stop the activity and wait for the application model's showing list to hold
 * the saved apps. Search tests open the search from the header, type into its input, and read the
 * list inside AppSettingSearchResultFragment.
 */
package com.miui.fliphome.settings

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.miui.fliphome.FlipApplication
import com.miui.fliphome.SupportFixtures
import com.miui.fliphome.R
import com.miui.fliphome.settings.View.AppSettingSearchResultFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The platform's continuity service: which packages may show on the cover screen. */
/**
 * Installs launcher apps allowed on the cover screen. Under this host LauncherActivityInfo.getLabel
 * falls back to the package name, so each package is named as its label.
 */
fun installCoverApps(vararg labels: String) {
    // Each label is passed twice to installLauncherApp, so with the label fallback above a row's
    // title equals its package.
    SupportFixtures.allowOnCoverScreen(*labels)
    labels.forEach { SupportFixtures.installLauncherApp(it, it) }
}

/** Idles the main looper until cond holds (background executors are real threads). */
fun waitFor(cond: () -> Boolean) {
    // Up to 10 s of wall time; check then throws IllegalStateException with "timed out".
    val end = System.currentTimeMillis() + 10000
    while (!cond()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    // Taps are debounced against the uptime, which starts near zero here.
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
}

/**
 * Measures and lays out at an exact 1080 by 20000, tall enough that every row here is bound as a
 * child without scrolling. Rows with no tv_title or no text are left out.
 */
fun RecyclerView.texts(): List<String> {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 20000)
    // Lets item animations end, so rows moving out are no longer among the children.
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    return (0 until childCount).mapNotNull { getChildAt(it).findViewById<TextView>(R.id.tv_title)?.text?.toString() }
}

/**
 * Searches only the children from the latest layout and throws NoSuchElementException if no title
 * matches, so callers run texts first after the list changes.
 */
fun RecyclerView.tile(title: String): View = (0 until childCount).map { getChildAt(it) }
    .first { it.findViewById<TextView>(R.id.tv_title)?.text == title }

/** Long-presses the tile from and drags it a little past the tile to, then lifts. */
fun RecyclerView.drag(from: View, to: View) {
    // The drop point is to's centre pushed a quarter of from's size further along the direction of
    // travel: from at left 0 and to at left 360, both 360 wide, give x0 = 180 and x1 = 630. signum
    // is 0 when the tiles share an edge, so that axis gets no push.
    val x0 = from.left + from.width / 2f
    val y0 = from.top + from.height / 2f
    val x1 = to.left + to.width / 2f + Math.signum(to.left - from.left.toFloat()) * from.width / 4f
    val y1 = to.top + to.height / 2f + Math.signum(to.top - from.top.toFloat()) * from.height / 4f
    val down = SystemClock.uptimeMillis()
    dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0))
    // Holds the DOWN for 800 ms of looper time so the long press fires before any movement.
    ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS)
    for (i in 1..10) {
        val t = SystemClock.uptimeMillis()
        dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0))
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
    }
    val up = SystemClock.uptimeMillis()
    dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, x1, y1, 0))
    // Gives the drop a second of looper time to settle.
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
}

@RunWith(AndroidJUnit4::class)
class AppSettingsTest {
    @Test
    fun addReorderAndRemoveAppsThenLeavingSavesThemToTheHomeGrid() {
        installCoverApps("Banana", "Apple", "Cherry")
        val controller = Robolectric.buildActivity(AppSettingOutsideActivity::class.java).setup()
        val rv = controller.get().findViewById<RecyclerView>(R.id.app_setting_recycler_view)
        val notAdded = controller.get().getString(R.string.app_setting_item_title_not_added)
        val added = controller.get().getString(R.string.app_setting_item_title_added)
        waitFor { rv.adapter!!.itemCount > 0 }
        // Installed as Banana, Apple, Cherry, shown sorted by name under the not-added header.
        assertEquals(listOf(notAdded, "Apple", "Banana", "Cherry"), rv.texts())

        for (app in listOf("Cherry", "Apple", "Banana")) {
            // Each add moves rows, so the list is laid out again before looking up the next tile.
            rv.texts()
            rv.tile(app).findViewById<View>(R.id.iv_operation).performClick()
        }
        // Added rows keep the click order, Cherry, Apple, Banana, and the not-added header is gone
        // once nothing is left in that group.
        assertEquals(listOf(added, "Cherry", "Apple", "Banana"), rv.texts())

        rv.drag(rv.tile("Apple"), rv.tile("Cherry"))
        // Dragging Apple onto Cherry puts Apple first.
        assertEquals(listOf(added, "Apple", "Cherry", "Banana"), rv.texts())

        rv.tile("Banana").findViewById<View>(R.id.iv_operation).performClick()
        // Removing Banana brings back the not-added group with it.
        assertEquals(listOf(added, "Apple", "Cherry", notAdded, "Banana"), rv.texts())

        // Leaving the activity saves the list: the model ends up with the added apps in their
        // order.
        controller.pause().stop()
        val model = FlipApplication.getInstance().model
        waitFor { model.showingAppListLiveData.value?.map { it.title } == listOf("Apple", "Cherry") }
    }

    @Test
    fun chatAppShortcutsShowWithTheirTitlesAndIcons() {
        // com.tencent.mm is installed with its package as its label, and its four app shortcuts
        // lead the list.
        installCoverApps("Banana", "Apple", "com.tencent.mm")
        val controller = Robolectric.buildActivity(AppSettingOutsideActivity::class.java).setup()
        val rv = controller.get().findViewById<RecyclerView>(R.id.app_setting_recycler_view)
        waitFor { rv.adapter!!.itemCount > 0 }
        val a = controller.get()
        val titles = listOf(R.string.app_shortcut_wechat_business_card, R.string.app_shortcut_wechat_collection_code,
            R.string.app_shortcut_wechat_payment_code, R.string.app_shortcut_wechat_scanner).map { a.getString(it) }
        // The shortcut header and its four titles come before any other row.
        assertEquals(listOf(a.getString(R.string.app_setting_item_header_appshortcut_title)) + titles, rv.texts().take(5))
        titles.forEach { assertNotNull(rv.tile(it).findViewById<ImageView>(R.id.iv_icon).drawable) }
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    fun searchByNameOrPinyinAndTapAResultToAddIt() {
        installCoverApps("Banana", "微信")
        val controller = Robolectric.buildActivity(AppSettingOutsideActivity::class.java).setup()
        val activity = controller.get()
        waitFor { activity.findViewById<RecyclerView>(R.id.app_setting_recycler_view).adapter!!.itemCount > 0 }
        // Tapping the header opens the search, and idle lets its fragments attach.
        activity.findViewById<View>(R.id.nested_header_layout).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val input = activity.findViewById<EditText>(android.R.id.input)
        // Looked up on every call, so each check reads the result fragment attached at that
        // moment.
        val results = { activity.supportFragmentManager.fragments.first().childFragmentManager.fragments
            .first { it is AppSettingSearchResultFragment }.requireView() }
        val list = { results().findViewById<RecyclerView>(R.id.app_setting_recycler_view) }

        input.setText("wx")
        // The first query's results arrive asynchronously, so this waits for the list to show.
        waitFor { list().visibility == View.VISIBLE }
        // The Chinese label is found by the Latin query "wx".
        assertEquals(listOf("微信"), list().texts())

        input.setText("ban")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("Banana"), list().texts())

        input.setText("zzz")
        shadowOf(Looper.getMainLooper()).idle()
        // A query with no match shows the empty view and hides the list.
        assertEquals(View.VISIBLE, results().findViewById<View>(R.id.layout_empty_view).visibility)
        assertEquals(View.GONE, list().visibility)

        input.setText("ban")
        shadowOf(Looper.getMainLooper()).idle()
        // Lays out the results so the Banana row is a child that tile can find.
        list().texts()
        list().tile("Banana").findViewById<View>(R.id.iv_operation).performClick()
        // Clearing the box drops the result page; its layout listener goes with it.
        input.setText("")
        // A layout pass after clearing the input, then a second of looper time, before the
        // activity is stopped.
        activity.window.decorView.requestLayout()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        controller.pause().stop()
        val model = FlipApplication.getInstance().model
        // Only the app added from the search results is saved.
        waitFor { model.showingAppListLiveData.value?.map { it.title } == listOf("Banana") }
    }

    @Test
    fun theLatestQueryTypedWhileTheResultListLoadsIsTheOneSearched() {
        installCoverApps("Banana", "Apple")
        val activity = Robolectric.buildActivity(AppSettingOutsideActivity::class.java).setup().get()
        waitFor { activity.findViewById<RecyclerView>(R.id.app_setting_recycler_view).adapter!!.itemCount > 0 }
        activity.findViewById<View>(R.id.nested_header_layout).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val input = activity.findViewById<EditText>(android.R.id.input)
        // Two queries typed back to back, before any idle, so the list is still loading when "ap"
        // replaces "b".
        input.setText("b")
        input.setText("ap")
        val list = { activity.supportFragmentManager.fragments.first().childFragmentManager.fragments
            .first { it is AppSettingSearchResultFragment }.requireView()
            .findViewById<RecyclerView>(R.id.app_setting_recycler_view) }
        waitFor { list().visibility == View.VISIBLE }
        // Only the result for "ap" is shown, not any for "b".
        assertEquals(listOf("Apple"), list().texts())
    }
}

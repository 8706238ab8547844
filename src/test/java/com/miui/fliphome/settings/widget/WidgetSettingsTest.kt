/*
 * Checks the widget settings screen end to end under Robolectric. plantWidgets writes five preset
 * packages to disk and clears the widget model and preference singletons, so the activity started
 * next loads them. Row 0 of the outer list holds the added widgets, and the rows after it hold
 * candidates grouped by typeTag. The helpers lay the screen out before each lookup and read a
 * row's ids from its child adapter. The test adds widgets by tapping icons, hits the five-widget
 * limit, removes one, reorders by drag, and then waits for the stop to write the final order to
 * flip_widget_db.
 */
package com.miui.fliphome.settings.widget

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.gson.Gson
import com.miui.fliphome.FlipApplication
import com.miui.fliphome.R
import com.miui.fliphome.settings.drag
import com.miui.fliphome.settings.waitFor
import com.miui.fliphome.utils.PreferenceUtils
import com.miui.fliphome.widget.FlipWidgetInfo
import com.miui.fliphome.widget.model.FlipWidgetModel
import com.miui.fliphome.widget.model.database.FlipWidgetRepository
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.io.File

/**
 * Plants the preset widget packages as the widget stand-in reads them (manifest + a 2x3 folder)
 * in the app's device-protected maml folder, and drops the widget model (and preferences) the app
 * start built before they existed, so the next user loads them.
 */
fun plantWidgets(vararg widgets: Pair<String, String>) {
    // Each package goes to maml/res/flip_watch_maml_<name> under device-protected storage, so
    // "music" becomes the id flip_watch_maml_music.
    val files = FlipApplication.getInstance().createDeviceProtectedStorageContext().filesDir
    widgets.forEach { (name, typeTag) ->
        val dir = File(files, "maml/res/flip_watch_maml_$name")
        // mkdirs also creates the package folder itself, which the manifest write on the next line
        // needs as its parent.
        File(dir, "2x3").mkdirs()
        File(dir, "manifest.xml").writeText(
            "<manifest version=\"1\" typeTag=\"$typeTag\"><title>$name</title></manifest>")
    }
    // Singletons outlive an app start in one test JVM; a phone process starts them fresh.
    ReflectionHelpers.setStaticField(FlipWidgetModel::class.java, "mInstance", null)
    ReflectionHelpers.setStaticField(PreferenceUtils::class.java, "sInstance", null)
}

/** The widget file names stored in flip_widget_db. */
fun storedWidgets(): List<String> {
    // Only the first stored row is read; with no row at all the result is an empty list.
    val json = FlipWidgetRepository().all.firstOrNull()?.widgetInfoListJson ?: return emptyList()
    // Each entry's mFileName is kept in stored order, so the assertion checks the order as well as
    // the content.
    return Gson().fromJson(json, Array<FlipWidgetInfo>::class.java).map { it.mFileName }
}

@RunWith(AndroidJUnit4::class)
class WidgetSettingsTest {
    private fun RecyclerView.layoutLarge() {
        // A large exact size lets the RecyclerView bind every row; an off-screen row would have no
        // view holder and the lookup's !! would throw.
        rootView.measure(View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        rootView.layout(0, 0, 6000, 8000)
    }

    /**
     * It lays out again on every call, so holders reflect adapter changes made since the last
     * lookup.
     */
    private fun RecyclerView.row(i: Int): View { layoutLarge(); return findViewHolderForAdapterPosition(i)!!.itemView }

    private fun RecyclerView.ids(i: Int): List<String> =
        ReflectionHelpers.getField<List<WidgetViewModel.WidgetItem>>(
            row(i).findViewById<RecyclerView>(R.id.rv_child).adapter, "mList").map { it.id }

    private fun RecyclerView.tapIcon(row: Int, id: String) {
        val child = row(row).findViewById<RecyclerView>(R.id.rv_child)
        // If the id is not in that row, indexOf gives -1 and the !! fails.
        child.findViewHolderForAdapterPosition(ids(row).indexOf(id))!!.itemView
            .findViewById<View>(R.id.iv_icon).performClick()
        // Idling runs the main-thread work the click posted before the next assertion reads the
        // rows.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun addUpToFiveRemoveAndReorderWidgetsSavedOnStop() {
        // Five packages in three typeTags: two clock, two calendar and one music.
        plantWidgets("dynamic_clock" to "theme_clock", "diamond_time" to "theme_clock",
            "dateshow" to "theme_calendar", "schedule_reminder" to "theme_calendar", "music" to "theme_music")
        val controller = Robolectric.buildActivity(WidgetSettingsActivity::class.java).setup()
        val rv = controller.get().findViewById<RecyclerView>(R.id.rv_widget)
        // The list fills after setup returns, so this polls until it has any row.
        waitFor { (rv.adapter?.itemCount ?: 0) > 0 }
        val clock = "flip_watch_maml_dynamic_clock"; val diamond = "flip_watch_maml_diamond_time"
        val date = "flip_watch_maml_dateshow"; val schedule = "flip_watch_maml_schedule_reminder"
        val music = "flip_watch_maml_music"; val recent = "recentTaskView"
        assertEquals(listOf(clock, recent), rv.ids(0))
        assertEquals(listOf(diamond, clock), rv.ids(1))
        assertEquals(listOf(date, schedule), rv.ids(2))

        // Row 0 starts with two items, and the taps on diamond, date and schedule bring it to
        // five, so the music tap adds nothing.
        rv.tapIcon(1, diamond); rv.tapIcon(2, date); rv.tapIcon(2, schedule); rv.tapIcon(3, music)
        assertEquals(listOf(clock, recent, diamond, date, schedule), rv.ids(0))
        assertEquals(controller.get().getString(R.string.widget_settings_max),
            rv.row(0).findViewById<TextView>(R.id.tv_type).text)

        // Tapping an added icon removes it: 5 becomes 4, leaving recent, diamond, date and
        // schedule.
        rv.tapIcon(0, clock)
        assertEquals("4", rv.row(0).findViewById<TextView>(R.id.tv_count).text)
        val added = rv.row(0).findViewById<RecyclerView>(R.id.rv_child)
        // Dragging position 0 (recent) onto position 1 (diamond) swaps them.
        added.drag(added.findViewHolderForAdapterPosition(0)!!.itemView, added.findViewHolderForAdapterPosition(1)!!.itemView)
        assertEquals(listOf(diamond, recent, date, schedule), rv.ids(0))

        controller.pause().stop()
        // The write follows stop, so this polls the database.
        waitFor { storedWidgets() == listOf(diamond, recent, date, schedule) }
    }
}

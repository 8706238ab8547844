package com.miui.fliphome

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.miui.fliphome.SupportFixtures.app
import com.miui.fliphome.analytics.OneTrackHelper
import com.miui.fliphome.analytics.TrackController
import com.xiaomi.onetrack.OneTrack
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.util.ReflectionHelpers

/** J30: events raised before TrackController.init wait, then go to OneTrack; later ones go at once. */
@RunWith(AndroidJUnit4::class)
class AnalyticsTest {
    private fun oneTrack(): OneTrack = ReflectionHelpers.getStaticField(OneTrackHelper::class.java, "mOneTrack")

    @Test
    fun eventsBeforeInitAreSentAtInitAndLaterOnesAtOnce() {
        // the test process keeps static state between tests: start as a process that has not run init
        ReflectionHelpers.setStaticField(TrackController::class.java, "sInitialized", false)
        TrackController.trackDrag()
        TrackController.trackClick("com.example.notes", "Notes")

        TrackController.init(app)
        val sent = oneTrack().trackedEvents
        assertEquals(setOf("drag", "click"), sent.map { it.first }.toSet())
        assertEquals("com.example.notes", sent.first { it.first == "click" }.second["app_package_name"])

        TrackController.trackOperation("add", "search")
        val last = oneTrack().trackedEvents.last()
        assertEquals("operate", last.first)
        assertEquals("add", last.second["operate_action"])
        assertEquals(3, oneTrack().trackedEvents.size)
    }
}

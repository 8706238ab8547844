package com.miui.fliphome

import android.content.ComponentName
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.miui.fliphome.icons.LayerAdaptiveIconDrawable
import com.miui.fliphome.icons.MamlHelper
import com.miui.maml.FancyDrawable
import com.miui.maml.ScreenElementRoot
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class IconsTest {
    /** A fancy (MAML) icon layer that records what the launcher tells it. */
    class RecordingFancy(val calls: MutableList<String>) : FancyDrawable(ScreenElementRoot()) {
        override fun onResume() { calls.add("resume") }
        override fun onPause() { calls.add("pause") }
        override fun mutate() = this
    }

    @Test
    fun fancyIconIsResumedAndPausedThroughItsLayers() {
        val calls = ArrayList<String>()
        val icon = LayerAdaptiveIconDrawable(ColorDrawable(Color.BLUE), RecordingFancy(calls), null,
            ComponentName("com.android.deskclock", "com.android.deskclock.DeskClock"), 96)
        MamlHelper.onResume(icon)
        MamlHelper.onPause(icon)
        assertEquals(listOf("resume", "pause"), calls)
    }
}

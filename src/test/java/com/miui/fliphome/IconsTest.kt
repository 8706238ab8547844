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
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import com.miui.fliphome.utils.MonochromeUtils
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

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

    @Test
    fun monochromeSettingChangeRefreshesTheIcons() {
        val app: FlipApplication = ApplicationProvider.getApplicationContext()
        shadowOf(app).grantPermissions("miui.permission.USE_INTERNAL_GENERAL_API")
        Robolectric.buildActivity(FlipLauncher::class.java).setup()
        val posts = ArrayList<Any>()
        val end = System.currentTimeMillis() + 5000
        while (app.model.showingAppListLiveData.value == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS); Thread.sleep(10)
        }
        app.model.showingAppListLiveData.observeForever { posts.add(it) }
        posts.clear()
        Settings.System.putInt(app.contentResolver, "key_monochrome", 1)
        Settings.System.putInt(app.contentResolver, "key_monochrome_color", Color.RED)
        app.sendBroadcast(Intent(MonochromeUtils.ACTION_MONOCHROME_COLOR_CHANGED))
        val end2 = System.currentTimeMillis() + 5000
        while (posts.isEmpty() && System.currentTimeMillis() < end2) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS); Thread.sleep(10)
        }
        assertTrue(MonochromeUtils.isMonoEnable())
        assertEquals(Color.RED, MonochromeUtils.getColor())
        assertTrue(posts.isNotEmpty())
    }
}

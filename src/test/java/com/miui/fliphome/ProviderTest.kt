package com.miui.fliphome

import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.miui.fliphome.SupportFixtures.app
import com.miui.fliphome.widget.FlipWidgetInfo
import com.miui.fliphome.widget.WatchOverlayWindow
import com.miui.fliphome.widget.model.FlipWidgetModel
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileInputStream

/** J27: other apps call FlipHomeProvider (content://com.miui.fliphome.provider). */
@RunWith(AndroidJUnit4::class)
class ProviderTest {
    /**
     * Every case goes through this helper with no extras, and a null Bundle from the provider
     * comes back unchanged, which the rotation-90 check relies on.
     */
    private fun call(method: String, arg: String?): Bundle? =
        app.contentResolver.call(Uri.parse("content://com.miui.fliphome.provider"), method, arg, null)

    /**
     * The !! turns a missing key into a NullPointerException that fails the test; use closes the
     * stream once all bytes are read.
     */
    private fun Bundle.bytes(key: String): ByteArray {
        val pfd = getParcelable(key, ParcelFileDescriptor::class.java)!!
        return FileInputStream(pfd.fileDescriptor).use { it.readBytes() }
    }

    private fun asset(name: String) = app.assets.open(name).use { it.readBytes() }

    @Test
    fun homePreviewGivesTheLightAndDarkImagesOfTheRotation() {
        // The argument is the rotation as text, and the result holds both a light and a dark
        // image.
        val preview = call("getHomePreview", "180")!!
        assertArrayEquals(asset("home_preview_r180_light.webp"), preview.bytes("light"))
        assertArrayEquals(asset("home_preview_r180_dark.webp"), preview.bytes("dark"))
        // Serving a preview also leaves a copy under files/homepreview, named by rotation and
        // theme.
        assertTrue(File(app.filesDir, "homepreview/180_dark_v1.webp").exists())
        assertArrayEquals(asset("home_preview_r0_light.webp"), call("getHomePreview", "0")!!.bytes("light"))
        // No preview exists for rotation 90, so the provider answers null.
        assertNull(call("getHomePreview", "90"))
    }

    @Test
    fun lastWidgetPreviewGivesThePreviewsOfTheFirstSavedWidget() {
        // Without the reset, widgets saved by an earlier case could be the first saved one.
        SupportFixtures.freshWidgetModel()
        val dir = File(app.filesDir, "maml/clock").apply { mkdirs() }
        val keys = listOf("light", "dark", "light_zh", "dark_zh", "light_en", "dark_en")
        // Each file's text names its key, for example dark_zh.png holds "preview dark_zh", so the
        // loop below shows which path came back under which key.
        val files = keys.map { File(dir, "$it.png").apply { writeText("preview $it") }.path }
        val clock = FlipWidgetInfo("clock").apply {
            mLightPreviewPath = files[0]; mDarkPreviewPath = files[1]
            mZHCNLightPreviewPath = files[2]; mZHCNDarkPreviewPath = files[3]
            mENUSLightPreviewPath = files[4]; mENUSDarkPreviewPath = files[5]
        }
        // A one-element show list makes the clock the first saved widget.
        FlipWidgetModel.getInstance().updateShowList(mutableListOf(clock))

        val preview = call("getLastWidgetPreview", null)!!
        for (key in keys) assertEquals("preview $key", String(preview.bytes(key)))
    }

    /**
     * get(null) reads the field as a static field.
     */
    @Suppress("UNCHECKED_CAST")
    private fun dismissed(): Set<String> = WatchOverlayWindow::class.java.getDeclaredField("PKG_DISMISS_WATCH")
        .apply { isAccessible = true }.get(null) as Set<String>

    @Test
    fun showFlipWatchHidesOrShowsTheWatchForTheCallingApp() {
        val caller = "com.example.video"
        // The shadow records the caller on this provider instance, so the provider sees the call
        // as coming from com.example.video.
        val provider = app.contentResolver.acquireContentProviderClient("com.miui.fliphome.provider")!!.localContentProvider!!
        shadowOf(provider).setCallingPackage(caller)
        call("showFlipWatch", "false")
        // The Boolean from waitFor is ignored: it only idles the main looper and polls for up to
        // 10 s, and the assertion below checks the set again.
        SupportFixtures.waitFor { caller in dismissed() }
        assertTrue(caller in dismissed())
        // "true" should take the caller back out of the set.
        call("showFlipWatch", "true")
        SupportFixtures.waitFor { caller !in dismissed() }
        assertFalse(caller in dismissed())
    }
}

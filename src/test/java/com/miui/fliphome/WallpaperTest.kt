package com.miui.fliphome

import android.app.WallpaperManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.miui.fliphome.wallpaper.WallpaperColorInfo
import com.miui.fliphome.wallpaper.WallpaperUtils
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(AndroidJUnit4::class)
class WallpaperTest {
    private val app: FlipApplication = ApplicationProvider.getApplicationContext()

    /** A 100x100 wallpaper whose top [darkRows] rows are black, the rest white. */
    private fun wallpaper(darkRows: Int): Bitmap =
        Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.WHITE)
            for (y in 0 until darkRows) for (x in 0 until 100) setPixel(x, y, Color.BLACK)
        }

    /** Sets the home wallpaper as the platform does and waits until the launcher has adapted. */
    private fun setWallpaper(bmp: Bitmap, expectDark: Boolean) {
        WallpaperManager.getInstance(app).setBitmap(bmp, null, true, WallpaperManager.FLAG_SYSTEM)
        app.sendBroadcast(Intent(Intent.ACTION_WALLPAPER_CHANGED))
        val end = System.currentTimeMillis() + 5000
        while (WallpaperUtils.hasAppliedDarkWallpaper() != expectDark && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
        Thread.sleep(200) // the debounced worker may still run
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun staticWallpaperIsClassifiedDarkMediumOrLight() {
        shadowOf(Looper.getMainLooper()).idle() // the wallpaper SDK connects
        setWallpaper(wallpaper(0), expectDark = false)
        assertFalse(WallpaperUtils.hasAppliedDarkWallpaper())
        assertFalse(WallpaperColorInfo.getInstance().isDark)
        setWallpaper(wallpaper(100), expectDark = true)
        assertTrue(WallpaperUtils.hasAppliedDarkWallpaper())
        assertTrue(WallpaperColorInfo.getInstance().isDark)
        // 30 % dark pixels: medium, which does not count as a dark wallpaper
        setWallpaper(wallpaper(30), expectDark = false)
        assertFalse(WallpaperUtils.hasAppliedDarkWallpaper())
    }

    @Test
    fun widgetBackgroundPaletteOfARegion() {
        shadowOf(Looper.getMainLooper()).idle()
        val dm = app.desktopWallpaperManager
        WallpaperManager.getInstance(app).setBitmap(wallpaper(100), null, true, WallpaperManager.FLAG_SYSTEM)
        // A region beyond the wallpaper is read as the whole wallpaper.
        val palette = dm.getWallpaperPalette(Rect(0, 0, 5000, 5000))
        assertNotNull(palette["neutral-variant50"])
    }
}

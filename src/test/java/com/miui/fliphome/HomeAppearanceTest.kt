package com.miui.fliphome

import android.app.WallpaperManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.miui.fliphome.adapter.FlipLauncherAdapter
import com.miui.fliphome.wallpaper.WallpaperUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(AndroidJUnit4::class)
class HomeAppearanceTest {
    private val app: FlipApplication = ApplicationProvider.getApplicationContext()

    private fun idleUntil(timeoutMs: Long = 5000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!cond() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun whiteMode(adapter: FlipLauncherAdapter): Boolean =
        FlipLauncherAdapter::class.java.getDeclaredField("mIsWhiteMode").let { it.isAccessible = true; it.getBoolean(adapter) }

    @Test
    fun tileTitlesFollowWallpaperDarkness() {
        org.robolectric.shadows.ShadowLog.stream = System.out
        val launcher = Robolectric.buildActivity(FlipLauncher::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val rv = launcher.findViewById<RecyclerView>(R.id.recycle_view)
        val adapter = rv.adapter as FlipLauncherAdapter
        val wm = WallpaperManager.getInstance(app)
        val white = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        wm.setBitmap(white, null, true, WallpaperManager.FLAG_SYSTEM)
        app.sendBroadcast(Intent(Intent.ACTION_WALLPAPER_CHANGED))
        idleUntil { !WallpaperUtils.hasAppliedDarkWallpaper() && !whiteMode(adapter) }
        assertFalse(WallpaperUtils.hasAppliedDarkWallpaper())
        assertFalse(whiteMode(adapter))
        val black = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLACK) }
        wm.setBitmap(black, null, true, WallpaperManager.FLAG_SYSTEM)
        app.sendBroadcast(Intent(Intent.ACTION_WALLPAPER_CHANGED))
        idleUntil { whiteMode(adapter) }
        assertTrue(whiteMode(adapter))
    }
}

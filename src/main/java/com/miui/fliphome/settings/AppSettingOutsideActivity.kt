/*
 * Hosts the settings home fragment on the folded, outer display and finishes when the device
 * unfolds. Setup matches the inner-screen settings activity, with the layout applied before the UI
 * mode and the navigation bar tinted. A fold listener is added to the broadcast manager in
 * onCreate and removed in onDestroy. Configuration changes trigger action only when the dark mode
 * has changed: a showing search fragment is left first, then the activity is recreated to load the
 * new theme's resources.
 */
package com.miui.fliphome.settings

import android.content.res.Configuration
import android.os.Bundle

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.MiuixSpecialEffectsController

import com.miui.creation.logger.FLLog
import com.miui.fliphome.FlipApplication
import com.miui.fliphome.R
import com.miui.fliphome.presenter.AbstractSystemEventPresenter
import com.miui.fliphome.presenter.ISystemEventPresenter
import com.miui.fliphome.settings.View.AppSettingHomeFragment
import com.miui.fliphome.settings.View.AppSettingSearchFragment
import com.miui.fliphome.utils.DeviceConfig

import miuix.appcompat.app.ActionBar
import miuix.appcompat.app.AppCompatActivity
import miuix.appcompat.app.LayoutUiModeHelper

class AppSettingOutsideActivity : AppCompatActivity() {
    private val TAG: String = "AppSettingOuterActivity"
    private var mActionBar: ActionBar? = null
    private var mFragmentManager: FragmentManager = supportFragmentManager
    private val mSystemEventPresenter: ISystemEventPresenter =
        object : AbstractSystemEventPresenter() {
            override fun onDisplayFoldChanged(isFolded: Boolean) {
                super.onDisplayFoldChanged(isFolded)
                // Unfolding closes this outer-screen page, the reverse of the inner-screen
                // settings activity.
                if (!isFolded) {
                    finish()
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        FLLog.d(TAG, "onCreate: ")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_setting_outside)
        LayoutUiModeHelper.autoSetLayoutUiMode(this)
        // The navigation bar gets a color from resources so it matches this screen's background.
        window.setNavigationBarColor(getColor(R.color.app_setting_outside_navigation_bar_color))
        mActionBar = this.appCompatActionBar
        mActionBar?.hide(null)
        MiuixSpecialEffectsController.setEnabled(mFragmentManager, true)
        // On recreation, including the dark-mode recreate below, the saved home fragment is
        // restored instead of being added again.
        if (savedInstanceState == null) {
            mFragmentManager
                .beginTransaction()
                .add(R.id.app_setting_root, AppSettingHomeFragment(), "AppSettingHomeFragment")
                .commit()
        }
        FlipApplication.getInstance().broadcastManager.addSystemEventPresenter(
            mSystemEventPresenter
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        FlipApplication.getInstance().broadcastManager.removeSystemEventPresenter(
            mSystemEventPresenter
        )
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Any other configuration change is left to the superclass alone.
        if (DeviceConfig.isDarkModeChanged()) {
            // The search fragment is left through onBackPressed before recreate, so it is not the
            // screen rebuilt under the new theme.
            if (supportFragmentManager.findFragmentById(R.id.app_setting_root) is AppSettingSearchFragment) {
                onBackPressed()
            }
            recreate()
        }
    }
}

/*
 * Hosts the settings home fragment for the unfolded display and closes itself once the device
 * folds. onCreate applies the layout UI mode, hides the action bar, enables fragment effects, adds
 * the home fragment on a fresh start and registers a fold listener with the app's broadcast
 * manager. onDestroy removes that same listener instance. The layout UI mode is reapplied on
 * create, resume and every configuration change so the layout tracks the current screen.
 */
package com.miui.fliphome.settings

import android.content.res.Configuration
import android.os.Bundle

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.MiuixSpecialEffectsController

import com.miui.fliphome.FlipApplication
import com.miui.fliphome.R
import com.miui.fliphome.presenter.AbstractSystemEventPresenter
import com.miui.fliphome.presenter.ISystemEventPresenter
import com.miui.fliphome.settings.View.AppSettingHomeFragment

import miuix.appcompat.app.ActionBar
import miuix.appcompat.app.AppCompatActivity
import miuix.appcompat.app.LayoutUiModeHelper

class AppSettingActivity : AppCompatActivity() {
    private var mActionBar: ActionBar? = null
    private var mFragmentManager: FragmentManager = supportFragmentManager
    private val mSystemEventPresenter: ISystemEventPresenter =
        object : AbstractSystemEventPresenter() {
            override fun onDisplayFoldChanged(isFolded: Boolean) {
                super.onDisplayFoldChanged(isFolded)
                // Folding closes this inner-screen settings page, and an unfold leaves it open.
                if (isFolded) {
                    finish()
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LayoutUiModeHelper.autoSetLayoutUiMode(this)
        setContentView(R.layout.activity_app_setting)
        mActionBar = this.appCompatActionBar
        mActionBar?.hide(null)
        MiuixSpecialEffectsController.setEnabled(mFragmentManager, true)
        // After recreation the fragment manager restores the existing fragment, so adding another
        // here would stack a duplicate.
        if (savedInstanceState == null) {
            mFragmentManager
                .beginTransaction()
                .add(R.id.app_setting_root, AppSettingHomeFragment(), "AppSettingHomeFragment")
                .commit()
        }
        // The presenter is kept in a field so that onDestroy can remove the exact object
        // registered here.
        FlipApplication.getInstance().broadcastManager.addSystemEventPresenter(
            mSystemEventPresenter
        )
    }

    override fun onResume() {
        super.onResume()
        LayoutUiModeHelper.autoSetLayoutUiMode(this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        LayoutUiModeHelper.autoSetLayoutUiMode(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        FlipApplication.getInstance().broadcastManager.removeSystemEventPresenter(
            mSystemEventPresenter
        )
    }
}

package com.miui.fliphome.settings.View

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.miui.creation.logger.FLLog
import com.miui.fliphome.FlipApplication
import com.miui.fliphome.R
import com.miui.fliphome.model.AppSettingOpenedViewModel
import com.miui.fliphome.model.SettingsData
import com.miui.fliphome.settings.adapter.AppSettingAdapter
import com.miui.fliphome.settings.adapter.AppSettingHelper
import com.miui.fliphome.settings.listener.AppSettingItemTouchCallback
import com.miui.fliphome.settings.presenter.AppSettingsPresenter
import com.miui.fliphome.settings.presenter.IAppSettingsPresenter

/**
 * 桌面设置-应用设置 主页面: the added, app-shortcut and not-added groups of apps. A tap moves an
 * app between the groups; the added list is saved when the page pauses. The search bar opens
 * the search page in its place.
 */
class AppSettingHomeFragment : androidx.fragment.app.Fragment(), IAppSettingsView {
    private val TAG = "AppSettingHomeFragment"
    private lateinit var mAdapter: AppSettingAdapter
    private var mAppPresenter: IAppSettingsPresenter? = null
    private var mSettingDataVersion: Long = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_app_setting, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = view.requireViewById<RecyclerView>(R.id.app_setting_recycler_view)
        val gridLayoutManager = GridLayoutManager(context, 3)
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // App rows (view type 1) take one of the 3 columns; headers and the footer a row.
                return if (mAdapter.getItemViewType(position) == 1) 1 else 3
            }
        }
        recyclerView.layoutManager = gridLayoutManager
        mAdapter = AppSettingAdapter(recyclerView)
        mAdapter.setSearchMode(false)
        recyclerView.adapter = mAdapter
        ItemTouchHelper(AppSettingItemTouchCallback(mAdapter)).attachToRecyclerView(recyclerView)
        // The loading indicator shows only if the list takes a while to arrive. It needs the
        // view's handler, which exists once the view is attached.
        val loadingView = view.requireViewById<AppSettingLoadingView>(R.id.layout_loading_view)
        loadingView.post { loadingView.delayShowLoading() }
        view.requireViewById<View>(R.id.nested_header_layout).setOnClickListener { openSearch() }
        mAppPresenter = AppSettingsPresenter(this)
        // The launcher scrolls its grid back to the top whenever the settings open.
        FlipApplication.getLauncher()?.let { launcher ->
            ViewModelProvider(launcher).get(AppSettingOpenedViewModel::class.java).notifyHomeFragmentOpened()
        }
    }

    private fun openSearch() {
        parentFragmentManager.beginTransaction()
            .replace(R.id.app_setting_root, AppSettingSearchFragment())
            .addToBackStack(null)
            .commit()
    }

    override fun onResume() {
        super.onResume()
        mAdapter.onActivityResume()
        FlipApplication.getInstance().appSettingActivityOpen = true
    }

    override fun onPause() {
        super.onPause()
        mAdapter.onActivityPause()
        // Nothing is saved before the list has loaded or when nothing changed.
        if (mAdapter.itemCount != 0 && mAdapter.isDataChanged) {
            syncData()
        }
    }

    override fun onShowAppList(appInfos: SettingsData?) {
        val showingData = appInfos ?: return
        FLLog.d(TAG, "onShowAppList showingData size(${showingData.mShowingAppList.size})")
        mSettingDataVersion = showingData.version
        view?.findViewById<AppSettingLoadingView>(R.id.layout_loading_view)?.let {
            it.post {
                it.cancelLoadingRunnable()
                it.hideLoading()
            }
        }
        AppSettingHelper.onShowAppList(showingData, mutableListOf(), mAdapter, true)
    }

    override fun syncAppSettingsData() {
        syncData()
    }

    override fun getLifecycleOwner(): LifecycleOwner {
        // The view's owner: a new view after the search page gets a new presenter and observer.
        return viewLifecycleOwner
    }

    private fun syncData() {
        FLLog.d(TAG, "sync data")
        mAppPresenter?.updateAllAppList(mSettingDataVersion,
            AppSettingHelper.getAddedShortCutInfoList(mAdapter.getItems()))
        mAdapter.isDataChanged = false
    }
}

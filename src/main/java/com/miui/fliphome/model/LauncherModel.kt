/*
 * Keeps the list of apps shown on the flip outer screen in step with the installed apps, two hide
 * lists and a database copy, and publishes it through LiveData to the screen and the app settings
 * page. Most public entry points launch onto one single-thread dispatcher, so the shared lists are
 * changed one task at a time and results go out with postValue. Startup runs
 * obtainShowingListInner: load installed apps, read the stored list (seeded once from the default
 * layout), reconcile it with the hide lists, back up an "original" list and ask for message
 * badges. Package, hide-list, theme and badge events then edit mShowingAppList in place, usually
 * putting a clone into the changed slot, and rewrite the database with refreshAllAppList. The
 * settings page receives SettingsData stamped with a version that updateShowingAppList checks
 * before it accepts an edit.
 */
package com.miui.fliphome.model

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.LauncherActivityInfo
import android.os.UserHandle
import android.text.TextUtils

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.miui.creation.logger.FLLog
import com.miui.fliphome.FlipApplication
import com.miui.fliphome.R
import com.miui.fliphome.ai.AiActionResult
import com.miui.fliphome.ai.Event
import com.miui.fliphome.apps.LauncherAppsCompat
import com.miui.fliphome.apps.MiuiHideApps
import com.miui.fliphome.apps.SecurityHideApps
import com.miui.fliphome.apps.UserManagerCompat
import com.miui.fliphome.common.BackgroundThread
import com.miui.fliphome.defautlayout.DefaultLayout
import com.miui.fliphome.icons.IconProvider
import com.miui.fliphome.presenter.AbstractSystemEventPresenter
import com.miui.fliphome.settings.AppSettingActivity
import com.miui.fliphome.settings.adapter.getResString
import com.miui.fliphome.shortcut.AppShortcutInfo
import com.miui.fliphome.shortcut.ComponentKey
import com.miui.fliphome.shortcut.MiuiHideApp
import com.miui.fliphome.shortcut.PackageAndUser
import com.miui.fliphome.shortcut.PinyinSortComparator
import com.miui.fliphome.shortcut.ShortcutInfo
import com.miui.fliphome.shortcut.ShortcutType
import com.miui.fliphome.utils.FlagOp
import com.miui.fliphome.utils.IconDisableUtils
import com.miui.fliphome.utils.ItemInfoMatcher
import com.miui.fliphome.utils.SystemInfo
import com.miui.fliphome.utils.PreferenceUtils
import com.miui.fliphome.utils.ThemeManagerUtils
import com.miui.fliphome.widget.model.FlipWidgetModel

import java.util.concurrent.Executors

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

/**
 * Lives for as long as its owning ViewModelStore; every coroutine here runs in viewModelScope, and
 * onCleared undoes the registration made in init and closes the dispatcher.
 */
class LauncherModel : ViewModel() {
    val TAG = "LauncherModel"

    /**
     * Built on a device-protected storage context, so the database sits in storage that Android
     * makes available before the user first unlocks the device.
     */
    private val mDatabaseHelper: AppDatabaseHelper

    /**
     * Source of installed launcher activities, install maps, allow/deny sets and per-package
     * labels; the model queries it and tells it about package adds and removals.
     */
    val mLauncherApps: DefaultLauncherApps
    private val mAppShortcutModel: AppShortcutModel

    /**
     * Every post hands over the same mShowingAppList instance, not a copy, so an observer holding
     * the value sees later in-place edits to that list.
     */
    internal val mShowingAppListLiveData: MutableLiveData<ArrayList<ShortcutInfo>> =
        MutableLiveData()
    /**
     * Display order of the outer screen. refreshAllAppList writes it to the database in this
     * order. Most writers run on mDataDispatcher.
     */
    val mShowingAppList = ArrayList<ShortcutInfo>();
    /**
     * Security hide entries (package plus user) from the last calibration or reload. They keep
     * those apps out of the prep list, and the database hide rows stored for them are looked up by
     * package and user serial.
     */
    private val mSecurityHideAppList = mutableListOf<PackageAndUser>();
    /**
     * MIUI hide entries from the last calibration or reload, compared by component key in
     * obtainPrepApps and reloadMiuiHideApps, and by package and user when items are removed.
     */
    private val mMiuiHideAppList = mutableListOf<MiuiHideApp>();
    /**
     * The last posted SettingsData doubles as a cache: its version, isIconValid and titleLanguage
     * decide whether initSettingsDataInner can reuse earlier titles and icons.
     */
    private val mSettingsDataLiveData: MutableLiveData<SettingsData> = MutableLiveData()
    /**
     * One worker thread, so tasks launched on it run one after another in launch order. Closed in
     * onCleared; launches after that have nowhere to run.
     */
    private val mDataDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    /**
     * Read-only view of the showing-list LiveData for observers.
     */
    val showingAppListLiveData: LiveData<ArrayList<ShortcutInfo>>
        get() = mShowingAppListLiveData

    /**
     * Exposed as mutable, so callers can also set a value directly.
     */
    val settingsDataLiveData: MutableLiveData<SettingsData>
        get() = mSettingsDataLiveData

    /**
     * Holds a counter wrapped in Event; syncAppSettingData bumps it to tell observers to resync.
     */
    val syncAppSettingLiveData: MutableLiveData<Event<Int>> = MutableLiveData()

    //备份展示列表及隐藏应用，用于判断应用是否可以重新加入展示列表
    private var mOriginalShowingList = mutableListOf<ShortcutInfo>();

    /**
     * Turns managed-profile broadcasts into a task on the data dispatcher through
     * onManagedProfileAvailableChanged.
     */
    private val mSystemEventPresenter = object : AbstractSystemEventPresenter() {
        override fun onManagedProfileChanged(intent: Intent) {
            onManagedProfileAvailableChanged(intent)
        }
    }

    /**
     * Order matters: the helper and both app models are created first, the database is requested
     * writable during construction, the shortcut model is re-initialised, and only then is the
     * presenter registered, so no broadcast reaches a half-built model.
     */
    init {
        val cxt = FlipApplication.getInstance().createDeviceProtectedStorageContext();
        mDatabaseHelper = AppDatabaseHelper(cxt);
        mLauncherApps = DefaultLauncherApps();
        mAppShortcutModel = AppShortcutModel();
        mDatabaseHelper.getWritableDatabase();
        mAppShortcutModel.reInit();
        FlipApplication.getInstance().broadcastManager.addSystemEventPresenter(mSystemEventPresenter)
    }

    /**
     * Unregisters the presenter before closing the dispatcher, so no new profile task is queued
     * onto a closed executor.
     */
    override fun onCleared() {
        super.onCleared()
        FlipApplication.getInstance().broadcastManager.removeSystemEventPresenter(mSystemEventPresenter)
        mDataDispatcher.close()
    }

    /**
     * A non-empty list means data is already loaded: it is re-posted for a new observer and badges
     * are requested again. An empty list, including one emptied by removals, starts a full load on
     * the dispatcher. The emptiness check runs on the caller's thread.
     */
    fun initShowingData() {
        FLLog.fi(TAG, "initShowingData begin listIsEmpty:${mShowingAppList.isEmpty()}")
        if (mShowingAppList.isEmpty()) {
            viewModelScope.launch(mDataDispatcher) { obtainShowingListInner() }
        } else {
            mShowingAppListLiveData.postValue(mShowingAppList)
            requestUpdateMessages()
        }
    }

    /**
     * The inner call launches its own coroutine, so the real work runs as a separate task queued
     * behind this one.
     */
    fun initSettingsData(isReload: Boolean) {
        viewModelScope.launch(mDataDispatcher) {
            initSettingsDataInner(isReload)
        }
    }

    /**
     * Builds SettingsData for the settings page. The shown list, the addable "prep" apps and the
     * extra app-shortcut list are posted once or twice. Example: isReload=false with a cached
     * titleLanguage equal to the current language and isIconValid=true gives one post with full
     * detail. isReload=false with either check failing gives two posts: a quick list with plain
     * labels (isIconValid=false), then one with cached or processed icons (isIconValid=true).
     * isReload=true always takes the single detailed post.
     */
    private fun initSettingsDataInner(isReload: Boolean) {
        val callTime = System.currentTimeMillis()
        FLLog.fi(TAG, "initSettingsData begin ${isReload}")
        viewModelScope.launch(mDataDispatcher) {
            FLLog.fi(TAG, "initSettingsData begin ${isReload}")

            val time = System.currentTimeMillis()
            // After a theme change the icons are rebuilt and the cached SettingsData is marked
            // stale, so its icons are not copied below.
            if (ThemeManagerUtils.isThemeChanged()) {
                FLLog.fi(TAG, "App Setting refreshAppIcons: ")
                realRefreshAppIcons()
                mSettingsDataLiveData.value?.apply {
                    isIconValid = false
                }
            }

            val language = SystemInfo.getLanguage()
            // Stays false when there is no cached data or its titleLanguage is empty; only a
            // non-empty match with the current language lets cached titles stand.
            var bTitleValid: Boolean = false
            mSettingsDataLiveData.value?.let {
                if (!TextUtils.isEmpty(it.titleLanguage)) {
                    bTitleValid = it.titleLanguage == language
                }
            }

            // Cached prep items by component key, filled only when the cached icons are still
            // valid; otherwise it stays empty and every item is built fresh.
            val cacheShortcutInfo = LinkedHashMap<ComponentKey, ShortcutInfo>()
            mSettingsDataLiveData.value?.let {
                if (it.isIconValid) {
                    it.mPrepAppList.forEach { item ->
                        cacheShortcutInfo[item.componentKey] = item
                    }
                }
            }

            // Titles of the shown list are refreshed before they are copied into SettingsData.
            mAppShortcutModel.processAppShortcutTitle(mShowingAppList, mLauncherApps)

            // A reload always takes the single-post path; a first open takes the two-post path
            // unless both cached titles and icons are valid.
            var bNeedSecondNotify = !isReload

            val data = mSettingsDataLiveData.value
            data?.let {
                if (bTitleValid && it.isIconValid) {
                    bNeedSecondNotify = false
                }
            }

            // Read once and shared by whichever branch runs.
            val allAppList = mLauncherApps.getAllLauncherActivityInfo()
            if (bNeedSecondNotify) {
                //包装基础数据待发送
                val prepareList = obtainPrepApps(
                    allAppList,
                    mShowingAppList, cacheShortcutInfo, bTitleValid, false
                )
                // Extra app-shortcut entries worked out from the shown list and both hide lists.
                // They are retitled, given runtime-status icons and sorted by pinyin for the third
                // SettingsData list.
                val mShowingAppListExtra = mAppShortcutModel.postProcessAppShortcut(
                    mShowingAppList, mSecurityHideAppList,
                    mMiuiHideAppList, mLauncherApps
                )

                if (mShowingAppListExtra.isNotEmpty()) {
                    mAppShortcutModel.processAppShortcutTitle(mShowingAppListExtra, mLauncherApps)
                }

                for (shortcutInfo in mShowingAppListExtra) {
                    shortcutInfo.processIconByRuntimeStatusFlag()
                }

                val needSortList = mShowingAppListExtra.sortedWith(PinyinSortComparator())

                // The first post is built without detail loading: labels only, isIconValid=false
                // and no titleLanguage, so a later call cannot use it as a cache. Both posts carry
                // the same version, so an edit made against either one is accepted.
                mSettingsDataLiveData.postValue(
                    SettingsData(
                        ArrayList(mShowingAppList), prepareList,
                        ArrayList(needSortList)
                    ).apply {
                        version = time
                        isIconValid = false
                    }
                )
                FLLog.fi(
                    TAG,
                    "initSettingsData need second notify first post ${System.currentTimeMillis() - callTime}"
                )

                // Second pass over the quick list. Each item is cloned; a cached match supplies
                // title and pinyin when the language still matches (otherwise the fresh label is
                // kept) and always supplies its processed icon. Items with no cache entry process
                // their own icons.
                val cacheList = ArrayList<ShortcutInfo>();
                prepareList.forEach {
                    val item = it.clone()
                    val cacheInfo = cacheShortcutInfo[it.componentKey]
                    cacheInfo?.let { cacheItem ->
                        if (!bTitleValid) {
                            item.titleWithCustomSetter(it.title!!)
                        } else {
                            item.title = cacheItem.title
                            item.pinyinList = cacheItem.pinyinList
                        }
                        cacheItem.processIconByRuntimeStatusFlag()
                        item.iconDrawable = cacheItem.iconDrawable
                    } ?: run {
                        item.titleWithCustomSetter(it.title!!)
                        item.processIconByRuntimeStatusFlag()
                    }
                    cacheList.add(item)
                }
                // Titles may have changed in the pass above, so the order is sorted again.
                cacheList.sortWith(PinyinSortComparator())

                // Marks the data complete for reuse: icons valid and titles tied to the current
                // language.
                mSettingsDataLiveData.postValue(
                    SettingsData(
                        ArrayList(mShowingAppList),
                        ArrayList(cacheList), ArrayList(needSortList)
                    ).apply {
                        version = time
                        isIconValid = true
                        titleLanguage = language
                    }
                )
                FLLog.fi(
                    TAG,
                    "initSettingsData need second notify second post ${System.currentTimeMillis() - callTime}"
                )
            } else {
                // Detail loading is on here, so cached items come back with icons already
                // processed and no second post is needed.
                val prepareList =
                    obtainPrepApps(
                        allAppList, mShowingAppList,
                        cacheShortcutInfo, bTitleValid, true
                    )
                val mShowingAppListExtra = mAppShortcutModel.postProcessAppShortcut(
                    mShowingAppList, mSecurityHideAppList,
                    mMiuiHideAppList, mLauncherApps
                )
                if (mShowingAppListExtra.isNotEmpty()) {
                    mAppShortcutModel.processAppShortcutTitle(mShowingAppListExtra, mLauncherApps)
                }

                for (shortcutInfo in mShowingAppListExtra) {
                    shortcutInfo.processIconByRuntimeStatusFlag()
                }

                val needSortList = mShowingAppListExtra.sortedWith(PinyinSortComparator())

                mSettingsDataLiveData.postValue(
                    SettingsData(
                        ArrayList(mShowingAppList),
                        prepareList, ArrayList(needSortList)
                    ).apply {
                        version = time
                        isIconValid = true
                        titleLanguage = language
                    }
                )
                FLLog.fi(
                    TAG,
                    "initSettingsData no need second notify post ${System.currentTimeMillis() - callTime}"
                )
            }
            // Runs after either branch has posted.
            mLauncherApps.checkContinuityApps()
            FLLog.fi(
                TAG,
                "initSettingsData end time(${System.currentTimeMillis() - time})"
            )
        }
    }

    /**
     * Dispatcher wrapper for package removal; the inner method is also called directly by code
     * that is already on the dispatcher.
     */
    fun deleteAppForPackageName(packageName: String?, user: UserHandle?) {
        viewModelScope.launch(mDataDispatcher) {
            FLLog.fi(TAG, "deleteAppForPackageName ${packageName} user: $user")
            deleteAppForPackageNameInner(packageName, user)
        }
    }

    /**
     * Widgets of the package are removed before the null check, so that happens even when user is
     * null. Rows are deleted by package and user serial; shown, original and security-hide entries
     * of that package and user all go. The list is saved and posted only if the shown list shrank.
     * A settings refresh is queued only when the settings page observes and onPackageRemoved
     * reported a match.
     */
    internal fun deleteAppForPackageNameInner(packageName: String?, user: UserHandle?) {
        FLLog.fi(TAG, "deleteAppForPackageNameInner begin $packageName user: $user")
        FlipWidgetModel.getInstance().removeWidgetOfPackage(packageName)
        if (packageName == null || user == null) {
            FLLog.fe(TAG, "deleteAppForPackageNameInner error user ${packageName} - ${user}")
            return
        }
        val time = System.currentTimeMillis()
        val userID = UserManagerCompat.getInstance().getSerialNumberForUser(user)
        mDatabaseHelper.deleteShortcutInfoByPackageName(packageName, userID)
        // Matches every type of entry of the package for that user, apps and app shortcuts alike.
        val packageNameFilter = { it: ShortcutInfo ->
            it.packageName == packageName && it.user == user
        }
        val firstSize = mShowingAppList.size
        mShowingAppList.removeAll(packageNameFilter)
        mOriginalShowingList.removeAll(packageNameFilter)
        mSecurityHideAppList.removeAll {
            isSecurityHideApp(it, packageName, user)
        }
        val find = mLauncherApps.onPackageRemoved(packageName, user)
        if (firstSize != mShowingAppList.size) {
            mDatabaseHelper.refreshAllAppList(mShowingAppList)
            mShowingAppListLiveData.postValue(mShowingAppList)
            FLLog.fi(
                TAG,
                "deleteAppForPackageNameInner showing app size(${mShowingAppList.size}) detail = ${
                    mShowingAppList.map { item -> item.componentKey }
                }"
            )
            FLLog.fi(
                TAG,
                "deleteAppForPackageNameInner end with notify $packageName user: $user time(${System.currentTimeMillis() - time})"
            )
        } else {
            FLLog.fi(
                TAG,
                "deleteAppForPackageNameInner end with no notify $packageName user: $user time(${System.currentTimeMillis() - time})"
            )
        }
        if (mSettingsDataLiveData.hasObservers() && find) {
            FLLog.fd(TAG, "initSettingData after deleteAppForPackageNameInner")
            // Launches a new task on the same dispatcher, so the refresh runs after this removal
            // has finished.
            initSettingsDataInner(false)
        }
    }

    /**
     * Moves an entry by removing it (by equality) and inserting it at toIndex in the shortened
     * list, so toIndex must be within 0..size-1 of the original list. Example: [A,B,C] moving A to
     * 2 gives [B,C] then [B,C,A]. fromIndex only detects a no-op. The database is rewritten but
     * the LiveData is not posted.
     */
    fun updateAppIndex(fromIndex: Int, toIndex: Int, info: ShortcutInfo) {
        viewModelScope.launch(mDataDispatcher) {
            FLLog.fi(TAG, "updateAppIndex begin")
            val time = System.currentTimeMillis()
            if (fromIndex == toIndex) {
                return@launch
            }
            val ret = mShowingAppList.remove(info)
            if (ret) {
                mShowingAppList.add(toIndex, info)
                mDatabaseHelper.refreshAllAppList(mShowingAppList)
                FLLog.fi(TAG, "updateAppIndex end time(${System.currentTimeMillis() - time}) size(${mShowingAppList.size}) detail = ${mShowingAppList.map { item -> item.componentKey }}")
            } else {
                FLLog.fi(TAG, "updateAppIndex error not found")
            }
        }
    }

    /**
     * Drops edits made against an outdated settings snapshot. Example: the page got version 100, a
     * later refresh posted 200, so an edit carrying 100 is ignored. With no SettingsData at all
     * the edit is applied.
     */
    fun updateShowingAppList(version: Long, newAppList: List<ShortcutInfo>) {
        FLLog.d(TAG, "updateShowingAppList begin")
        viewModelScope.launch(mDataDispatcher) {
            val data = mSettingsDataLiveData.value
            if (data != null && data.version != version) {
                FLLog.fi(
                    TAG,
                    "updateShowingAppList version not same ${version} - ${mSettingsDataLiveData.value?.version}"
                )
                return@launch
            }
            updateShowingAppListInner(newAppList)
        }
    }

    /**
     * The database is written first. The "anything new" check must run before the list is
     * replaced, since it compares old and new. Only when an entry was added are the launcher icon
     * list updated and badges requested; pure reorders or removals skip both.
     */
    private fun updateShowingAppListInner(newAppList: List<ShortcutInfo>) {
        FLLog.fi(TAG, "updateShowingAppListInner begin")
        val time = System.currentTimeMillis()
        mDatabaseHelper.refreshAllAppList(newAppList)
        val bContinue = isShortcutListAdded(mShowingAppList, newAppList)
        mShowingAppList.clear()
        mShowingAppList.addAll(newAppList)
        mShowingAppListLiveData.postValue(mShowingAppList)
        // 保存更新后的原始数据
        backupOriginalData()
        if (bContinue) {
            DefaultLauncherApps.updateFlipLauncherIconList(mShowingAppList)
            requestUpdateMessages()
        }
        FLLog.fi(
            TAG, "updateShowingAppListInner end size(${mShowingAppList.size}) time(${System.currentTimeMillis() - time}) " +
                    "detail = ${mShowingAppList.map { item -> item.componentKey }}"
        )
    }

    /**
     * Rebuilds the "original" list from the shown list plus every stored hide row for the current
     * security and MIUI hide entries. An app hidden after being shown therefore still counts as
     * original, which is what checkTargetAppCanAddToList needs before it brings the app back.
     */
    private fun backupOriginalData() {
        mOriginalShowingList = ArrayList(mShowingAppList)
        mSecurityHideAppList.forEach {
            mDatabaseHelper.getHideAppForPackagename(
                it.packageName,
                UserManagerCompat.getInstance().getSerialNumberForUser(it.user)
            ).forEach { info ->
                mOriginalShowingList.add(info)
            }
        }
        mMiuiHideAppList.forEach { item ->
            mDatabaseHelper.getHideAppForIntent(
                item.intent,
                UserManagerCompat.getInstance().getSerialNumberForUser(item.userHandle)
            ).forEach { info ->
                mOriginalShowingList.add(info)
            }
        }
    }

    /**
     * True when the new list is longer or holds any component key that the old one lacks. Example:
     * old [A,B,C], new [A,C] gives false; new [A,D] gives true, because D is missing. The nested
     * scan costs old size times new size.
     */
    private fun isShortcutListAdded(
        originalList: List<ShortcutInfo>,
        newList: List<ShortcutInfo>
    ): Boolean {
        if (originalList.size < newList.size) {
            return true
        }

        for (info in newList) {
            var bFind = false
            for (item in originalList) {
                if (item.componentKey == info.componentKey) {
                    bFind = true
                    break
                }
            }
            if (!bFind) {
                return true
            }
        }
        return false
    }

    /**
     * The work is done by onPackageChangedTask on the data dispatcher.
     */
    fun onPackageChanged(packageName: String?, user: UserHandle?) {
        viewModelScope.launch(mDataDispatcher) {
            this@LauncherModel.onPackageChangedTask(packageName, user)
        }
    }

    fun updateAppByPackageName(packageName: String?, user: UserHandle?) {
        viewModelScope.launch(mDataDispatcher) {
            FLLog.fi(TAG, "updateAppByPackageName $packageName")
            updateAppByPackageNameInner(packageName, user)
        }
    }

    /**
     * Refreshes APP entries of one package and user after an update. If the reloaded labels still
     * contain an entry's key, its title (database and original copy) and icon are renewed. If the
     * key is gone but the package still has a launcher activity, the entry is moved to that
     * component and its intent saved. Any matching entry triggers a post, even when nothing
     * changed.
     */
    internal fun updateAppByPackageNameInner(packageName: String?, user: UserHandle?) {
        FLLog.fi(TAG, "updateAppByPackageNameInner begin $packageName")
        var bNeedNotify = false
        val time = System.currentTimeMillis()
        // Returns labels keyed by component key for the updated package; a key missing from it
        // means that activity no longer exists under the same component.
        val reloadAppLabels = mLauncherApps.updateAllApps(packageName, user)
        val updateList = ArrayList<ShortcutInfo>()
        for (item in mShowingAppList) {
            if ((item.packageName == packageName) && (item.user == user) &&
                (item.shortcutType == ShortcutType.APP)
            ) {
                updateList.add(item)
            }
        }

        for (item in updateList) {
            val index = mShowingAppList.indexOf(item)
            val label = reloadAppLabels[item.componentKey]
            label?.let {
                if (!TextUtils.equals(label.label.toString(), item.title)) {
                    item.titleWithCustomSetter(label.label.toString())
                    mDatabaseHelper.updateAppTitle(item)
                    updateOriginalAppLabel(item)
                }
                item.iconDrawable = IconProvider.getAppDrawable(item)
            }

            val launchInfo =
                mLauncherApps.getActivityInfoByPackageAndUser(packageName, user)
            // Same package, different activity: the stored entry is re-pointed rather than
            // dropped.
            if (label == null && launchInfo != null) {
                FLLog.fd(TAG, "package is existed and componentKey is changed")
                if (!TextUtils.equals(launchInfo.label.toString(), item.title)) {
                    item.titleWithCustomSetter(launchInfo.label.toString())
                    mDatabaseHelper.updateAppTitle(item)
                    updateOriginalAppLabel(item)
                }

                val componentName: ComponentName = launchInfo.componentName
                item.resetComponentName(componentName)
                mDatabaseHelper.updateAppIntent(item)
                item.iconDrawable = IconProvider.getAppDrawable(item)
            }
            bNeedNotify = true
            // The entry was edited in place and is shared with the previously posted list; the
            // slot now gets a fresh clone. The index check skips an entry whose slot was not
            // found.
            if (index in 0 until mShowingAppList.size) {
                val cloneItem = item.clone()
                mShowingAppList.removeAt(index)
                mShowingAppList.add(index, cloneItem)
            }
        }

        if (bNeedNotify) {
            mShowingAppListLiveData.postValue(mShowingAppList)
            FLLog.fi(
                TAG,
                "reloadMiuiHideApps showing app size(${mShowingAppList.size}) detail = ${mShowingAppList.map { item -> item.componentKey }}"
            )
            FLLog.fi(
                TAG,
                "updateAppByPackageNameInner end with notify $packageName time(${System.currentTimeMillis() - time})"
            )
        } else {
            FLLog.fi(
                TAG,
                "updateAppByPackageNameInner end with no notify $packageName time(${System.currentTimeMillis() - time})"
            )
        }
    }

    /**
     * Only the first APP entry of the same package and user is renamed, so with several activities
     * of one package only one original copy follows the new title.
     */
    private fun updateOriginalAppLabel(shortcutInfo: ShortcutInfo) {
        val info = mOriginalShowingList.firstOrNull { originItem ->
            originItem.packageName == shortcutInfo.packageName && originItem.user == shortcutInfo.user && originItem.shortcutType == ShortcutType.APP
        }
        if (info != null && info.title != shortcutInfo.title) {
            info.title = shortcutInfo.title
        }
    }

    /**
     * The default layout seeds the database once, guarded by a preference flag set only after
     * seeding; every call then returns the database contents.
     */
    private fun getShowingAppList(): ArrayList<ShortcutInfo> {
        if (!PreferenceUtils.isLoadDefaultLayout()) {
            FLLog.fd(TAG, "getShowingAppList: init default layout begin!")
            val appList = DefaultLayout.obtainAppsFromDefaultLayout(FlipApplication.getInstance())
            initDefaultLayout(appList)
            DefaultLauncherApps.updateFlipLauncherIconList(appList)
            PreferenceUtils.setLoadDefaultLayout(true)
            FLLog.fd(TAG, "getShowingAppList: init default layout end!")
        }
        return mDatabaseHelper.getAllAppList()
    }

    /**
     * An empty default layout falls back to every launcher activity, or to the install map's
     * values when there are none, in their collection order.
     */
    private fun initDefaultLayout(appList: List<ShortcutInfo>) {
        if (appList.isEmpty()) {
            FLLog.fd(TAG, "initDefaultLayout empty show all invalid app")
            var info = mLauncherApps.getAllLauncherActivityInfo()
            if (info.isEmpty()) {
                info = mLauncherApps.loadAllInstallApps().values
            }
            val appList = ArrayList<ShortcutInfo>(info.size)
            info.forEach { item ->
                val shortcutInfo = ShortcutInfo(item)
                appList.add(shortcutInfo)
            }
            mDatabaseHelper.refreshAllAppList(appList)
        } else {
            mDatabaseHelper.refreshAllAppList(appList)
            appList.forEach {
                FLLog.fd(TAG, "initDefaultLayout item : ${it.componentKey}")
            }
        }
    }

    /**
     * Full load. Installed apps must be loaded before calibration, which uses them. The backup
     * runs after the list is set, because it copies it. The language is saved so reloadApps can
     * skip a reload while the language is unchanged.
     */
    private fun obtainShowingListInner() {
        FLLog.fi(TAG, "obtainShowingListInner begin")
        val language = SystemInfo.getLanguage()
        val time = System.currentTimeMillis()

        val allInstallList = getAllInstallAppsIgnoreWhiteList()
        val showingList = getShowingAppList()
        FLLog.fi(
            TAG,
            "obtainShowingListInner getShowingAppList (${language}) size(${showingList.size}) detail = ${showingList}"
        )
        calibrateShowingListWithHideList(
            SecurityHideApps.getHideAppsList(),
            MiuiHideApps.getMiuiHideApps(), showingList, allInstallList
        )
        mShowingAppList.clear()
        mShowingAppList.addAll(showingList)
        mShowingAppListLiveData.postValue(mShowingAppList)
        // 保存初始化时排序后的原始数据
        backupOriginalData()

        requestUpdateMessages()


        PreferenceUtils.setAppdataLanguage(language)

        FLLog.fi(
            TAG,
            "obtainShowingListInner showing app language (${language}) size(${mShowingAppList.size}) " +
                    "detail = ${mShowingAppList.map { item -> item.componentKey }}"
        )
        FLLog.fi(
            TAG,
            "obtainShowingListInner end postValue time(${System.currentTimeMillis() - time})"
        )
    }

    /**
     * Reconciles the stored list with the hide lists and installed apps. Hide rows whose app is in
     * neither hide list are restored if they pass checkTargetAppCanAddToList. App shortcuts
     * survive only while their package is installed. Security-hidden apps move to hide type 1,
     * MIUI-hidden apps outside the whitelist to type 0, and uninstalled apps are dropped. While
     * mOriginalShowingList is still empty, as on the first load, no hide row qualifies for
     * restoring.
     */
    private fun calibrateShowingListWithHideList(
        securityHideApps: List<PackageAndUser>,
        miuiHideApps: List<MiuiHideApp>,
        showingList: ArrayList<ShortcutInfo>,
        allInstallList: Map<ComponentKey, LauncherActivityInfo>
    ) {
        var bNeedUpdateDB = false
        val deletedList = ArrayList<ShortcutInfo>()
        val miuiHideList = ArrayList<ShortcutInfo>()
        val scHideList = ArrayList<ShortcutInfo>()

        mSecurityHideAppList.clear()
        mMiuiHideAppList.clear()
        mSecurityHideAppList.addAll(securityHideApps)
        mMiuiHideAppList.addAll(miuiHideApps)

        // A stored hide row is no longer hidden when no security entry and no MIUI entry match its
        // package and user.
        val hideList = mDatabaseHelper.getAllHideAppList()
        val delHideList = ArrayList<ShortcutInfo>();
        for (hideApp in hideList) {
            var bFind = false
            for (securityItem in securityHideApps) {
                if (isSecurityHideApp(securityItem, hideApp)) {
                    bFind = true
                    break
                }
            }
            if (bFind) {
                continue
            }

            for (miuiItem in miuiHideApps) {
                if ((miuiItem.packageName == hideApp.packageName) && (miuiItem.userHandle == hideApp.user)) {
                    bFind = true
                    break
                }
            }

            if (bFind) {
                continue
            }
            delHideList.add(hideApp)
        }
        FLLog.fi(TAG, "calibrateShowingListWithHideList del hide list: ${delHideList}")

        // Restored entries are appended before the filter loop below, so they go through the same
        // install and hide checks.
        for (hideApp in delHideList) {
            if (checkTargetAppCanAddToList(hideApp, showingList)) {
                showingList.add(hideApp)
                deletedList.add(hideApp)
                FLLog.fi(TAG, "calibrateShowingListWithHideList add item from hide item: ${hideApp}")
                bNeedUpdateDB = true
            }
        }

        val allPackageSet = LinkedHashSet<String>()
        allInstallList.keys.forEach {
            val packageName = it.componentName.packageName
            allPackageSet.add(packageName)
        }

        // An iterator is used so entries can be removed while walking the list.
        val iterator = showingList.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            if (item.shortcutType == ShortcutType.APP_SHORTCUT) {
                if (!allPackageSet.contains(item.packageName)) {
                    iterator.remove()
                }
                continue
            }
            val installApp = allInstallList[item.componentKey]
            if (installApp != null) {
                var bFind = false
                for (scItem in securityHideApps) {
                    if (isSecurityHideApp(scItem, item)) {
                        bFind = true
                        break
                    }
                }
                if (bFind) {
                    iterator.remove()
                    scHideList.add(item)
                    bNeedUpdateDB = true
                    FLLog.fi(
                        TAG,
                        "calibrateShowingListWithHideList remove appshortcut item for sc hide : $item"
                    )
                } else {
                    // Only the first MIUI entry matching package and user is checked; a
                    // whitelisted activity stays shown.
                    for (miuiItem in miuiHideApps) {
                        if ((miuiItem.packageName == item.packageName) && (miuiItem.userHandle == item.user)) {
                            if (!MiuiHideApps.inMiuiHideWhiteList(item.getActivityName())) {
                                iterator.remove()
                                miuiHideList.add(item)
                                bNeedUpdateDB = true
                                FLLog.fi(
                                    TAG,
                                    "calibrateShowingListWithHideList remove appshortcut item for miui hide: $item"
                                )
                            }
                            break
                        }
                    }
                }
            } else {
                iterator.remove()
                bNeedUpdateDB = true
                FLLog.fi(
                    TAG,
                    "calibrateShowingListWithHideList remove appshortcut item for no exist : $item"
                )
            }
            item.titleWithCustomSetter(installApp?.label.toString())
        }
        FLLog.fi(
            TAG,
            "calibrateShowingListWithHideList bNeedUpdateDB ($bNeedUpdateDB)"
        )

        // All database changes go in one transaction: rewrite the shown list, delete rows of
        // restored apps, add new hide rows with type 0 for MIUI and 1 for security.
        if (bNeedUpdateDB) {
            FLLog.fi(
                TAG,
                "calibrateShowingListWithHideList update db size : ${deletedList.size} - ${miuiHideList.size} - ${scHideList.size}"
            )
            mDatabaseHelper.executeTransaction(
                {
                    mDatabaseHelper.refreshAllAppList(showingList)
                    for (hide in deletedList) {
                        mDatabaseHelper.deleteAppFromHideAppTable(hide)
                    }

                    for (hide in miuiHideList) {
                        mDatabaseHelper.addAppToHideAppTable(hide, 0)
                    }
                    for (hide in scHideList) {
                        mDatabaseHelper.addAppToHideAppTable(hide, 1)
                    }
                },
                "calibrateShowingListWithHideList"
            )
        }
    }

    /**
     * Lists installed activities the user can still add: not shown, not MIUI-hidden (by component
     * key) and not security-hidden (by package and user). Matching compares hash codes, and a
     * security entry excludes an app only when its hashCode equals the key's
     * hashCodeForPackageAndUser. With detail loading, cached items are reused and changed in place
     * (retitled if the language is stale, icons processed); without it, fresh items get labels
     * only. The result is sorted by pinyin.
     */
    private fun obtainPrepApps(
        allAppList: MutableCollection<LauncherActivityInfo>,
        showingList: ArrayList<ShortcutInfo>,
        shortcutInfoCache: Map<ComponentKey, ShortcutInfo>,
        titleValid: Boolean,
        needLoadDetailInfo: Boolean
    ): ArrayList<ShortcutInfo> {
        val componentKeyMap = LinkedHashSet<Int>()
        showingList.forEach {
            componentKeyMap.add(it.componentKey.hashCode())
        }
        mMiuiHideAppList.forEach {
            val item = it
            componentKeyMap.add(item.componentKey.hashCode())
        }
        val packageNameMap = LinkedHashSet<Int>()
        mSecurityHideAppList.forEach {
            packageNameMap.add(it.hashCode())
        }

        val ignoreList = ArrayList<ShortcutInfo>()
        allAppList.forEach {
            val item = it
            val shortcutInfo = ShortcutInfo(item)
            if ((!componentKeyMap.contains(shortcutInfo.componentKey.hashCode()))
                && !packageNameMap.contains(shortcutInfo.componentKey.hashCodeForPackageAndUser())
            ) {
                if (needLoadDetailInfo) {
                    val cacheInfo = shortcutInfoCache[shortcutInfo.componentKey]
                    var modifyInfo = shortcutInfo
                    cacheInfo?.let {
                        if (!titleValid) {
                            cacheInfo.titleWithCustomSetter(item.label.toString())
                        }
                        cacheInfo.processIconByRuntimeStatusFlag()
                        modifyInfo = cacheInfo
                    } ?: run {
                        shortcutInfo.titleWithCustomSetter(item.label.toString())
                        shortcutInfo.processIconByRuntimeStatusFlag()
                    }
                    ignoreList.add(modifyInfo)
                } else {
                    shortcutInfo.titleWithCustomSetter(item.label.toString())
                    ignoreList.add(shortcutInfo)
                }
            }
        }

        ignoreList.sortWith(PinyinSortComparator())

        return ArrayList(ignoreList)
    }

    /**
     * Returns the map produced by loadAllInstallApps.
     */
    private fun getAllInstallApps(): HashMap<ComponentKey, LauncherActivityInfo> {
        return mLauncherApps.loadAllInstallApps()
    }

    /**
     * The load call fills state in mLauncherApps. Its return value is not used: labels are
     * processed on the launcher-activity list and the install map is read back from the property.
     */
    private fun getAllInstallAppsIgnoreWhiteList(): Map<ComponentKey, LauncherActivityInfo> {
        mLauncherApps.loadAllInstallApps()
        val allLauncherInfo = mLauncherApps.allLauncherActivityInfo
        AppShortcutModel.processAppShortcutLabel(allLauncherInfo)
        return mLauncherApps.allInstallApps
    }

    /**
     * Applies a new security hide list. Shown entries of newly hidden packages are removed and
     * stored as type 1. For entries no longer hidden, stored rows are fetched and re-added when
     * they were shown originally and are absent now. Example: old {X}, new {Y}: Y's shown items
     * become hide rows and X's rows come back. The cached hide list is replaced only after the
     * transaction.
     */
    fun reloadSecurityHideApps() {
        viewModelScope.launch(mDataDispatcher) {
            FLLog.fi(TAG, "reloadSecurityHideApps begin")
            val time = System.currentTimeMillis()
            var bNeedNotify = false;
            val hideAppsList = SecurityHideApps.getHideAppsList()

            //showing app删除新的hide list列表的应用
            val deleteList = ArrayList<ShortcutInfo>()
            mShowingAppList.forEach {
                val item = it
                // Matching is by package and user, so every entry of the package, of any type, is
                // hidden.
                if (hideAppsList.any { hideInfo -> isSecurityHideApp(hideInfo, item) }) {
                    deleteList.add(item)
                }
            }
            deleteList.forEach {
                mShowingAppList.remove(it)
                bNeedNotify = true
            }

            //update oldHideAppList who not in new hideAppList to showingApplist
            val showList = mSecurityHideAppList.filter { it ->
                var bFind = false
                hideAppsList.forEach { it1 ->
                    if (it1 == it) {
                        bFind = true
                        return@forEach
                    }
                }
                !bFind
            }
            val shortcutInfos = ArrayList<ShortcutInfo>()
            showList.forEach { it ->
                val hiddenInfos = mDatabaseHelper.getHideAppForPackagename(
                    it.packageName,
                    UserManagerCompat.getInstance().getSerialNumberForUser(it.user)
                )
                shortcutInfos.addAll(hiddenInfos)
                hiddenInfos.forEach { item ->
                    val bCanAdd = checkTargetAppCanAddToList(item, mShowingAppList)
                    if (bCanAdd) {
                        updateTitleFromLauncherLabel(item)
                        mShowingAppList.add(item)
                        bNeedNotify = true
                    }
                }
            }

            // Every fetched row of a released package is deleted, including ones not re-added, but
            // only when this pass changed the shown list.
            if (bNeedNotify) {
                mDatabaseHelper.executeTransaction(
                    {
                        // Hide rows go by the returned entries' own row ids, before the refresh
                        // gives those entries new ones.
                        shortcutInfos.forEach {
                            mDatabaseHelper.deleteAppFromHideAppTable(it)
                        }
                        mDatabaseHelper.refreshAllAppList(mShowingAppList)
                        deleteList.forEach {
                            mDatabaseHelper.addAppToHideAppTable(it, 1)
                        }
                    },
                    "reloadSecurityHideApps"
                )

            }
            mSecurityHideAppList.clear()
            mSecurityHideAppList.addAll(hideAppsList)
            FLLog.fi(
                TAG,
                "reloadSecurityHideApps hide app size(${mSecurityHideAppList.size}) detail = ${mSecurityHideAppList.map { item -> item }}"
            )

            if (bNeedNotify) {
                mShowingAppListLiveData.postValue(mShowingAppList)
                FLLog.fi(
                    TAG,
                    "reloadSecurityHideApps showing app size(${mShowingAppList.size}) detail = ${mShowingAppList.map { item -> item.componentKey }}"
                )
            }
            FLLog.fi(
                TAG,
                "reloadSecurityHideApps end time(${System.currentTimeMillis() - time})"
            )
        }
    }

    /**
     * An app can return only if it was shown originally and is not shown now. Example: original
     * [A,B], shown [A]: B may be added, A may not, and C never may.
     */
    private fun checkTargetAppCanAddToList(
        targetAppInfo: ShortcutInfo,
        showingAppListTmp: ArrayList<ShortcutInfo>
    ): Boolean {
        //判断应用或快捷方式是否在小窗列表中，不存在则允许添加到小窗列表
        val isAppInShowingList = showingAppListTmp.any {
            isSameApp(targetAppInfo, it)
        }

        //判断应用是否在原始数据中，存在则可以允许添加到
        val isAppInOriginalList = mOriginalShowingList.any {
            isSameApp(targetAppInfo, it)
        }
        FLLog.d(TAG, "checkTargetAppCanAddToList isAppInShowingList:$isAppInShowingList isAppInOriginalList:$isAppInOriginalList")
        return isAppInOriginalList && !isAppInShowingList;
    }

    /**
     * Equal package, user serial and type; app shortcuts must also have equal titles, since one
     * package can provide several shortcuts. Example: two shortcuts of one package titled "Scan"
     * and "Pay" differ.
     */
    fun isSameApp(
        targetAppInfo: ShortcutInfo,
        itemInfo: ShortcutInfo
    ): Boolean {
        val isSamePkgName = targetAppInfo.packageName == itemInfo.packageName
        val isSameUser = targetAppInfo.userID == itemInfo.userID
        val isShortcutItemSame = targetAppInfo.shortcutType == itemInfo.shortcutType
        val isSameAppInShowingList = when (targetAppInfo.shortcutType) {
            ShortcutType.APP_SHORTCUT -> {
                isSamePkgName && (targetAppInfo.title == itemInfo.title) && isSameUser && isShortcutItemSame
            }
            else -> {
                isSamePkgName && isSameUser && isShortcutItemSame
            }
        }
        return isSameAppInShowingList
    }

    /**
     * Prefers the launcher activity label; without a launcher activity it falls back to the
     * package manager name.
     */
    private fun updateTitleFromLauncherLabel(shortcutInfo: ShortcutInfo) {
        val launcherInfo = mLauncherApps.getLauncherActivityInfo(shortcutInfo)
        if (launcherInfo != null) {
            FLLog.fd(
                TAG,
                "updateTitleFromLauncherLabel originalTitle = ${shortcutInfo.title}" +
                        " , modifiedTitle = ${launcherInfo.label}"
            )
            shortcutInfo.titleWithCustomSetter(launcherInfo.label.toString())
        } else {
            val pmAppTitle = shortcutInfo.getAppNameFromPM()
            FLLog.fd(
                TAG,
                "updateTitleFromPackageManager originalTitle = ${shortcutInfo.title}" +
                        " , modifiedTitle = ${pmAppTitle}"
            )
            shortcutInfo.titleWithCustomSetter(pmAppTitle)
        }
    }

    /**
     * Applies a new MIUI hide list. Shown entries whose package and user match any new entry are
     * removed unless their activity is whitelisted, and stored as type 0. Previous entries whose
     * component key is absent now have their stored rows fetched by intent and re-added when
     * allowed. With an empty new list every previous entry is a candidate. The cached list is
     * replaced before the database write.
     */
    fun reloadMiuiHideApps() {
        viewModelScope.launch(mDataDispatcher) {
            FLLog.fi(TAG, "reloadMiuiHideApps begin")
            val time = System.currentTimeMillis()
            var bNeedNotify = false;
            val miuiHideApps = MiuiHideApps.getMiuiHideApps()
            //showing app删除新的hide list列表的应用
            val deleteList = ArrayList<ShortcutInfo>()
            mShowingAppList.forEach {
                val item = it
                val isHidden = miuiHideApps.any { hideInfo ->
                    hideInfo.packageName == item.packageName
                            && hideInfo.userHandle == item.user
                }
                if (isHidden && !MiuiHideApps.inMiuiHideWhiteList(item.getActivityName())) {
                    deleteList.add(item)
                }
            }
            deleteList.forEach {
                mShowingAppList.remove(it)
                bNeedNotify = true
            }

            val showList = mMiuiHideAppList.filter { it ->
                var bFind = false
                miuiHideApps.forEach { it1 ->
                    if (it1.componentKey == it.componentKey) {
                        bFind = true
                        return@forEach
                    }
                }
                !bFind
            }

            var show = showList
            if (miuiHideApps.isEmpty()) {
                show = mMiuiHideAppList
            }

            val shortcutInfos = ArrayList<ShortcutInfo>()
            //miui hide
            show.forEach { it ->
                val hiddenInfos = mDatabaseHelper.getHideAppForIntent(
                    it.intent,
                    UserManagerCompat.getInstance().getSerialNumberForUser(it.userHandle)
                )
                shortcutInfos.addAll(hiddenInfos)
                hiddenInfos.forEach { item ->
                    val bCanAdd = checkTargetAppCanAddToList(item, mShowingAppList)
                    if (bCanAdd) {
                        updateTitleFromLauncherLabel(item)
                        mShowingAppList.add(item)
                        bNeedNotify = true
                    }
                }
            }

            // The cache is already replaced here, before the transaction below.
            mMiuiHideAppList.clear()
            mMiuiHideAppList.addAll(miuiHideApps)

            if (bNeedNotify) {
                mDatabaseHelper.executeTransaction(
                    {
                        // Hide rows go by the returned entries' own row ids, before the refresh
                        // gives those entries new ones.
                        shortcutInfos.forEach {
                            mDatabaseHelper.deleteAppFromHideAppTable(it)
                        }
                        mDatabaseHelper.refreshAllAppList(mShowingAppList)
                        deleteList.forEach {
                            mDatabaseHelper.addAppToHideAppTable(it, 0)
                        }
                    },
                    "reloadSecurityHideApps"
                )

            }

            FLLog.fi(
                TAG,
                "reloadMiuiHideApps hide app size(${mMiuiHideAppList.size}) " +
                        "detail = ${mMiuiHideAppList.map { item -> item.componentKey }}"
            )

            if (bNeedNotify) {
                mShowingAppListLiveData.postValue(mShowingAppList)
                FLLog.fi(
                    TAG,
                    "reloadMiuiHideApps showing app size(${mShowingAppList.size}) detail = ${mShowingAppList.map { item -> item.componentKey }}"
                )
            }
            FLLog.fi(
                TAG,
                "reloadMiuiHideApps end time(${System.currentTimeMillis() - time})"
            )
        }

    }

    /**
     * Reloads only when the system language differs from the one saved at the last full load.
     * Clearing first makes obtainShowingListInner rebuild the list from the database.
     */
    fun reloadApps() {
        viewModelScope.launch(mDataDispatcher) {
            if (SystemInfo.getLanguage() == PreferenceUtils.getAppdataLanguage()) {
                return@launch
            }
            mShowingAppList.clear()
            obtainShowingListInner()
        }
    }

    fun addPackage(packageName: String?, user: UserHandle?) {
        viewModelScope.launch(mDataDispatcher) {
            FLLog.fi(TAG, "addPackage begin " + packageName)
            addPackageInner(packageName, user)
        }
    }

    /**
     * The new package is registered with the launcher-app model and its activity labels processed;
     * the shown list is not changed here.
     */
    internal fun addPackageInner(packageName: String?, user: UserHandle?) {
        FLLog.fi(TAG, "addPackageInner begin " + packageName)
        val time = System.currentTimeMillis()
        mLauncherApps.onPackageAdded(
            packageName, user
        )
        handleAppShortCutPackageIfNewInstalled(packageName, user)
        FLLog.fi(
            TAG,
            "addPackageInner end " + packageName + " time(${System.currentTimeMillis() - time})"
        )
    }

    private fun handleAppShortCutPackageIfNewInstalled(
        packageName: String?,
        user: UserHandle?
    ) {
        // A null or empty package name skips label processing.
        if (packageName?.isNotEmpty() == true) {
            var apps = LauncherAppsCompat.getInstance().getActivityList(packageName, user);
            apps.forEach {
                AppShortcutModel.processLabelFromLauncherActivityInfo(it)
            }
        }
    }

    /**
     * Security hides are package-wide: an entry matches every shown entry of that package and
     * user.
     */
    private fun isSecurityHideApp(hideInfo: PackageAndUser, itemInfo: ShortcutInfo): Boolean {
        return isSecurityHideApp(hideInfo, itemInfo.packageName, itemInfo.user)
    }

    private fun isSecurityHideApp(
        hideInfo: PackageAndUser,
        pacakgeName: String?,
        user: UserHandle?
    ): Boolean {
        // Null package or user match only an entry holding the same nulls.
        return hideInfo.packageName == pacakgeName && hideInfo.user == user
    }

    /**
     * Dispatcher wrapper so icon refreshes are ordered after pending list edits.
     */
    fun refreshAppIcons() {
        viewModelScope.launch(mDataDispatcher) {
            FLLog.fi(TAG, "refreshAppIcons begin")
            val time = System.currentTimeMillis()
            realRefreshAppIcons()
            FLLog.fi(
                TAG,
                "refreshAppIcons end time(${System.currentTimeMillis() - time})"
            )
        }
    }

    /**
     * Rebuilds icons on clones: APP entries get a new drawable, APP_SHORTCUT entries are refilled
     * and reprocessed, other types are copied unchanged. Replacing the list contents and posting
     * gives observers new instances. The cached SettingsData is marked stale in place so the next
     * settings build does not reuse old icons.
     */
    private fun realRefreshAppIcons() {
        ThemeManagerUtils.isThemeChanged()
        val cloneShowing = ArrayList<ShortcutInfo>()
        mAppShortcutModel.reInit();
        mShowingAppList.forEach { info ->
            val item = info.clone()
            if (item.shortcutType == ShortcutType.APP) {
                item.iconDrawable = IconProvider.getAppDrawable(info)
            } else if (item.shortcutType == ShortcutType.APP_SHORTCUT) {
                AppShortcutModel.fillAppShortcutTitleAndDrawable(item as AppShortcutInfo)
                item.processIconByRuntimeStatusFlag()
            }
            cloneShowing.add(item)
        }
        mShowingAppList.clear()
        mShowingAppList.addAll(cloneShowing)
        mShowingAppListLiveData.postValue(mShowingAppList)

        mSettingsDataLiveData.value?.apply {
            isIconValid = false
        }
    }

    /**
     * Adds or removes the suspended flag on a clone of each entry of the package and user,
     * rebuilds its icon, and puts the clone back at the same index. Entries of any type match;
     * only APP and APP_SHORTCUT icons are rebuilt.
     */
    fun updateAppWhenPkgSuspended(packageName: String?, user: UserHandle?, isSuspended: Boolean) {
        viewModelScope.launch(mDataDispatcher) {
            FLLog.fi(TAG, "updateAppWhenPkgSuspended begin " + packageName + " : " + isSuspended)
            val time = System.currentTimeMillis()
            var bNeedNotify = false
            val updateList = ArrayList<ShortcutInfo>()
            for (item in mShowingAppList) {
                if ((item.packageName == packageName) && (item.user == user)) {
                    updateList.add(item)
                }
            }

            for (item in updateList) {
                val index = mShowingAppList.indexOf(item)
                val cloneItem = item.clone()
                bNeedNotify = true
                if (isSuspended) {
                    IconDisableUtils.addSuspendedFlag(cloneItem)
                } else {
                    IconDisableUtils.removeSuspendedFlag(cloneItem)
                }
                if (cloneItem.shortcutType == ShortcutType.APP) {
                    cloneItem.iconDrawable = IconProvider.getAppDrawable(cloneItem)
                } else if (cloneItem.shortcutType == ShortcutType.APP_SHORTCUT) {
                    AppShortcutModel.fillAppShortcutTitleAndDrawable(cloneItem as AppShortcutInfo)
                    cloneItem.processIconByRuntimeStatusFlag()
                }

                if (index in 0 until mShowingAppList.size) {
                    mShowingAppList.removeAt(index)
                    mShowingAppList.add(index, cloneItem)
                }
            }
            if (bNeedNotify) {
                mShowingAppListLiveData.postValue(mShowingAppList)
                FLLog.fi(
                    TAG,
                    "updateAppWhenPkgSuspended end with notify $packageName time(${System.currentTimeMillis() - time})"
                )
            } else {
                FLLog.fi(
                    TAG,
                    "updateAppWhenPkgSuspended end with no notify $packageName time(${System.currentTimeMillis() - time})"
                )
            }
        }
    }

    /**
     * Clears badges on APP entries whose package is not in selfUpdateItems; those packages keep
     * their badges. Only entries that have a message are replaced, so an already clear list posts
     * nothing.
     */
    fun clearAllAppMessage(selfUpdateItems: java.util.HashSet<String>) {
        viewModelScope.launch(mDataDispatcher) {
            val time = System.currentTimeMillis()
            var bNeedNotify = false
            val updateList = ArrayList<ShortcutInfo>()
            for (item in mShowingAppList) {
                if ((item.shortcutType == ShortcutType.APP) &&
                    !selfUpdateItems.contains(item.packageName)
                ) {
                    updateList.add(item)
                }
            }

            for (item in updateList) {
                if (!TextUtils.isEmpty(item.message)) {
                    val index = mShowingAppList.indexOf(item)
                    val cloneItem = item.clone()
                    bNeedNotify = true
                    cloneItem.message = null

                    if (index in 0 until mShowingAppList.size) {
                        mShowingAppList.removeAt(index)
                        mShowingAppList.add(index, cloneItem)
                    }
                }
            }
            if (bNeedNotify) {
                mShowingAppListLiveData.postValue(mShowingAppList)
                FLLog.fi(
                    TAG, "clearAllAppMessage ${selfUpdateItems} with notify" +
                            "  time(${System.currentTimeMillis() - time})"
                )
            }
        }
    }

    /**
     * A null component returns before anything is queued. Entries are matched by user identifier
     * and package, so every activity of the package gets the text. Example: a message equal to the
     * current one is skipped, and with no change nothing is posted.
     */
    fun updateAppMessage(
        cn: ComponentName?,
        userId: Int,
        text: String?,
        textBg: String?,
        tile: ByteArray?
    ) {
        if (cn == null) {
            return
        }
        viewModelScope.launch(mDataDispatcher) {
            val time = System.currentTimeMillis()
            var bNeedNotify = false
            val updateList = ArrayList<ShortcutInfo>()
            for (item in mShowingAppList) {
                if ((item.shortcutType == ShortcutType.APP) &&
                    (userId == item.getUserIdentifier()) && (item.packageName == cn.packageName)
                ) {
                    updateList.add(item)
                }
            }

            for (item in updateList) {
                if (item.message == text) {
                    continue
                }
                val index = mShowingAppList.indexOf(item)
                val cloneItem = item.clone()
                bNeedNotify = true
                cloneItem.message = text

                if (index in 0 until mShowingAppList.size) {
                    mShowingAppList.removeAt(index)
                    mShowingAppList.add(index, cloneItem)
                }
            }
            if (bNeedNotify) {
                mShowingAppListLiveData.postValue(mShowingAppList)
                FLLog.fi(
                    TAG, "updateAppMessage $cn $userId $text with notify" +
                            " time(${System.currentTimeMillis() - time})"
                )
            }
        }
    }

    /**
     * The clear broadcast goes out first, whether or not the local entry has a badge; local
     * entries are matched by full component key.
     */
    fun clearAppMessage(info: ShortcutInfo) {
        sendClearAppMessage(info)
        viewModelScope.launch(mDataDispatcher) {
            val time = System.currentTimeMillis()
            var bNeedNotify = false
            val updateList = ArrayList<ShortcutInfo>()
            for (item in mShowingAppList) {
                if ((item.shortcutType == ShortcutType.APP) &&
                    (info.componentKey == item.componentKey)
                ) {
                    updateList.add(item)
                }
            }

            for (item in updateList) {
                if (!TextUtils.isEmpty(item.message)) {
                    val index = mShowingAppList.indexOf(item)
                    val cloneItem = item.clone()
                    bNeedNotify = true
                    cloneItem.message = null

                    if (index in 0 until mShowingAppList.size) {
                        mShowingAppList.removeAt(index)
                        mShowingAppList.add(index, cloneItem)
                    }
                }
            }
            if (bNeedNotify) {
                mShowingAppListLiveData.postValue(mShowingAppList)
                FLLog.fi(
                    TAG,
                    "clearAppMessage ${info.componentKey} with notify " +
                            " time(${System.currentTimeMillis() - time})"
                )
            }
        }
    }

    /**
     * The user id is read on the caller's thread, and the broadcast is sent from the background
     * handler. An entry without a component sends nothing.
     */
    private fun sendClearAppMessage(info: ShortcutInfo) {
        val componentName = info.componentName
        val userId = UserManagerCompat.getInstance().getUserIdentifier(info.user)
        componentName?.let {
            BackgroundThread.getHandler().post {
                val intent = Intent("action_home_clear_application_message")
                intent.putExtra("appComponentName", it.flattenToString())
                intent.putExtra("userId", userId)
                FlipApplication.getInstance().sendBroadcast(intent)
            }
        }
    }

    /**
     * The work is done by onManagedProfileAvailableChangedTask on the data dispatcher.
     */
    fun onManagedProfileAvailableChanged(intent: Intent) {
        viewModelScope.launch(mDataDispatcher) {
            this@LauncherModel.onManagedProfileAvailableChangedTask(intent)
        }
    }

    /**
     * Works on the list it is given, not mShowingAppList, and on the caller's thread. Only entries
     * the matcher accepts have op applied to their flags. The disabled color filter is reset only
     * when the disable state flips; the work-mode state is applied to every entry.
     */
    fun updateDisabledFlags(
        matcher: ItemInfoMatcher,
        op: FlagOp,
        infoList: ArrayList<ShortcutInfo>
    ) {
        for (info in infoList) {
            val oldEnabled: Boolean = IconDisableUtils.hasDisableFlag(info.runtimeStatusFlags)
            if (matcher.matches(info, info.componentName)) {
                info.runtimeStatusFlags = op.apply(info.runtimeStatusFlags)
            }
            if (oldEnabled != IconDisableUtils.hasDisableFlag(info.runtimeStatusFlags)) {
                IconProvider.setDisableColorFilter(
                    info.iconDrawable,
                    IconDisableUtils.hasDisableFlag(info.runtimeStatusFlags)
                )
            }

            IconProvider.setWorkModeIconDisable(info.iconDrawable, info.isDisableWorkModeApp())
        }
    }

    /**
     * The broadcast manager is called on the main dispatcher, not the data thread.
     */
    private fun requestUpdateMessages() {
        viewModelScope.launch(Dispatchers.Main) {
            FLLog.d(TAG, "requestUpdateMessages begin")
            FlipApplication.getInstance().broadcastManager.requestUpdateMessages(true)
        }
    }

    /**
     * Runs on the caller's thread. After a restore, entries whose key is missing are tried under
     * the same component for the current user. Example: a row saved under another user's serial,
     * whose component exists only for the current user, gets the current user's serial; otherwise
     * it is dropped. The database is rewritten only when bDataChanged is set.
     */
    fun updateShowingListUserIdByRestore() {
        // The restore replaced the database file under the open connection: reopen it.
        mDatabaseHelper.close()
        val allInstallAppsIgnoreWhiteList = getAllInstallAppsIgnoreWhiteList();
        val showingApps = getShowingAppList();
        val filterSet = LinkedHashSet<String>()
        allInstallAppsIgnoreWhiteList.keys.forEach {
            val packageName = it.componentName.packageName
            filterSet.add(packageName)
        }
        // Stored user ids are serial numbers, so the current user's serial is what gets written
        // back.
        val currentUser = android.os.Process.myUserHandle()
        val serialNumberForUser =
            UserManagerCompat.getInstance().getSerialNumberForUser(currentUser)
        var bDataChanged = false;
        val iterator = showingApps.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            if (item.shortcutType == ShortcutType.APP_SHORTCUT) {
                if (!filterSet.contains(item.packageName)) {
                    iterator.remove()
                }
                continue
            }
            val installApp = allInstallAppsIgnoreWhiteList[item.componentKey]
            if (installApp == null) {
                val restoreKey = ComponentKey(item.componentName, currentUser, item.shortcutType)
                allInstallAppsIgnoreWhiteList[restoreKey]?.let {
                    item.userIdCustomSetter(serialNumberForUser)
                } ?: run {
                    iterator.remove()
                }
                bDataChanged = true;
            }
        }
        mShowingAppList.clear()
        mShowingAppList.addAll(showingApps)
        mShowingAppListLiveData.postValue(mShowingAppList)
        if (bDataChanged) {
            mDatabaseHelper.executeTransaction({
                mDatabaseHelper.refreshAllAppList(showingApps)
            }, "restoreShowingList")
        }
    }

    /**
     * Removes one entry by equality and forgets matching originals, so hide-list reloads will not
     * bring it back. The database is rewritten, but the LiveData is not posted here.
     */
    fun removeApp(info: ShortcutInfo) {
        viewModelScope.launch(mDataDispatcher) {
            FLLog.d(TAG, "removeApp begin")
            val time = System.currentTimeMillis()
            val ret = mShowingAppList.remove(info)
            if (ret) {
                mOriginalShowingList.removeAll { item -> isSameApp(info, item) }
                mDatabaseHelper.refreshAllAppList(mShowingAppList)
                FLLog.d(TAG, "removeApp end time(${System.currentTimeMillis() - time}) size(${mShowingAppList.size}) detail = ${mShowingAppList.map { item -> item.componentKey }}")
            } else {
                FLLog.d(TAG, "removeApp error not found")
            }
        }
    }

    /**
     * Runs on the caller's thread. It removes every entry of the package for all users and types,
     * and its originals. Code 0 means removed; code 4 covers both an empty list and a package not
     * found.
     */
    fun removeApp(packageName: String): AiActionResult {
        if (mShowingAppList.isEmpty()){
            FLLog.d(TAG, "packageName not found")
            return AiActionResult(
                4,
                R.string.ai_action_app_not_available_on_external.getResString()
            )
        }
        FLLog.d(TAG, "the count before mShowingAppList is  ${mShowingAppList.size}")
        val iterator = mShowingAppList.iterator()
        var isRemoved = false
        while (iterator.hasNext()) {
            val item = iterator.next()
            if (item.packageName == packageName) {
                FLLog.d(
                    TAG,
                    "app:$packageName is found,then add to mShowingAppList"
                )
                iterator.remove()
                isRemoved = true
            }
        }
        mOriginalShowingList.removeAll { item -> item.packageName == packageName }
        FLLog.d(TAG, "the count after mShowingAppList is  ${mShowingAppList.size}")
        if (isRemoved) {
            mDatabaseHelper.refreshAllAppList(mShowingAppList)
            mShowingAppListLiveData.postValue(mShowingAppList)
        }

        FLLog.d(TAG, "remove app finished,the removal status of {$packageName} is {$isRemoved}")
        return AiActionResult(
            if (isRemoved) 0 else 4,
            if (isRemoved) "success" else R.string.ai_action_app_not_available_on_external.getResString()
        )
    }

    /**
     * Result codes: 1 not installed, 2 not allowed on the outer screen, 3 already fully shown.
     * Otherwise the code is 0 with an empty message when something was added, and -1 with an error
     * text when not. Example: a package with two launcher activities and one of them shown compares 1
     * against 2, so the missing one is added.
     */
    fun addApp(packageName: String): AiActionResult {
        // 应用未安装
        if (!mLauncherApps.isPackageExisted(packageName)){
            FLLog.d(TAG, "app not installed: $packageName")
            return AiActionResult(
                1,
                R.string.ai_action_app_not_installed.getResString()
            )
        }
        // 应用不支持添加到外屏
        if (!mLauncherApps.isPackageCanAddOuterScreen(packageName, null)) {
            FLLog.d(TAG, "app not supported: $packageName")
            return AiActionResult(
                2,
                R.string.ai_action_app_not_supported_add_to_external.getResString()
            )
        }
        // 该应用已经在外屏了
        if (getExternalAppCountByPackage(packageName) == mLauncherApps.getAppCountByPackage(
                packageName
            )
        ) {
            FLLog.d(TAG, "app is added: $packageName")
            return AiActionResult(
                3,
                R.string.ai_action_app_is_existed_on_external.getResString()
            )
        }
        // 添加到外屏
        FLLog.d(TAG, "the count before mShowingAppList is  ${mShowingAppList.size}")
        // Every launcher activity of the package not shown yet is appended, for whichever user it
        // belongs to. Each is also added to the original list, so a later hide and unhide can
        // restore it.
        var isAdded = false
        val appsInfo = mLauncherApps.allLauncherActivityInfo
        for (appInfo in appsInfo) {
            if (appInfo.applicationInfo.packageName == packageName) {
                FLLog.d(TAG, "app:$packageName is found,then will add to mShowingAppList")
                val shortcutInfo = ShortcutInfo(appInfo)
                var alreadyAdded = false
                // Comparison is by full component key, so only the activities still missing are
                // added.
                for (addedInfo in mShowingAppList) {
                    if (addedInfo.componentKey == shortcutInfo.componentKey) {
                        alreadyAdded = true
                    }
                }
                if (alreadyAdded) {
                    continue
                }
                shortcutInfo.titleWithCustomSetter(appInfo.label.toString())
                shortcutInfo.processIconByRuntimeStatusFlag()

                mShowingAppList.add(shortcutInfo)
                mOriginalShowingList.add(shortcutInfo)
                FLLog.d(TAG, "app:$packageName has added to mShowingAppList")
                isAdded = true
            }
        }
        FLLog.d(TAG, "the count after mShowingAppList is  ${mShowingAppList.size}")
        if (isAdded) {
            mDatabaseHelper.refreshAllAppList(mShowingAppList)
            mShowingAppListLiveData.postValue(mShowingAppList)
        } else {
            // Nothing was added even though the counts differed; the lists are logged for
            // diagnosis.
            dumpLauncherModelErrorLog()
        }
        return AiActionResult(if (isAdded) 0 else -1, if (isAdded) "" else "unKnown Error")
    }

    /**
     * Logs the shown list, then both hide lists, as two error entries; the builder is cleared in
     * between.
     */
    private fun dumpLauncherModelErrorLog() {
        val logBuilder = StringBuilder()
        logBuilder.append("----------------Showing List Log start---------------------\n")
        logBuilder.append("current showing list : \n")
        for (appInfo in mShowingAppList) {
            logBuilder.append("app package Name is : ${appInfo.packageName} user is : ${appInfo.userID} type : ${appInfo.shortcutType} \n")
        }
        logBuilder.append("-----------------Showing List log end--------------------\n")
        FLLog.e(TAG, logBuilder.toString());
        logBuilder.clear();

        logBuilder.append("-----------------hide List Log start--------------------\n")
        logBuilder.append("current miuiHide list : \n")
        for (appInfo in mMiuiHideAppList) {
            logBuilder.append("app package Name is : ${appInfo.packageName} user is : ${appInfo.userId} \n")
        }
        logBuilder.append("current security hide list : \n")
        for (pkInfo in mSecurityHideAppList) {
            logBuilder.append("app package Name is : ${pkInfo.packageName} user is : ${pkInfo.user} \n")
        }
        logBuilder.append("-----------------hide List Log end--------------------\n")
        FLLog.e(TAG, logBuilder.toString());
    }

    /**
     * If the settings page is observing, its data is reloaded. Otherwise, when the device is
     * unfolded, the settings activity is started. FLAG_ACTIVITY_NEW_TASK is needed because it is
     * started from the application context, not an activity.
     */
    fun reloadSettingDataIfResumed() {
        val isInOutScreen = FlipApplication.getInstance().broadcastManager.isFolded
        FLLog.d(TAG, "is in fold screen :$isInOutScreen")
        if (mSettingsDataLiveData.hasObservers()) {
            FLLog.d(TAG, "app settings is observed,initSettingData:true")
            initSettingsData(true)
        } else if (!FlipApplication.getInstance().broadcastManager.isFolded) {
            FLLog.d(TAG, "current screen is InnerScreen,route ro SettingActivity")
            val context: Context = FlipApplication.getInstance()
            val intent = Intent(context, AppSettingActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    /**
     * Counts entries of every user and type, so it can exceed the count of one user's launcher
     * activities.
     */
    fun getExternalAppCountByPackage(packageName: String?): Int {
        var count = 0
        for (info in mShowingAppList) {
            if (info.packageName == packageName) {
                count++
            }
        }
        return count
    }

    /**
     * Lets other code queue work on the same thread, in order with the model's own tasks.
     */
    fun getSingleDispatcher(): ExecutorCoroutineDispatcher {
        return mDataDispatcher
    }

    /**
     * Allowed when the package or the exact component is on an allow set, and neither the package
     * nor the flattened component string is on a deny set.
     */
    fun canShowOutScreenWithComponent(componentName: ComponentName): Boolean {
        return (mLauncherApps.validPkgSet.contains(componentName.packageName)
                || mLauncherApps.validAppSet.contains(componentName))
                && !mLauncherApps.blackPackageSet.contains(componentName.packageName)
                && !mLauncherApps.blackActivitySet.contains(componentName.flattenToString())
    }

    /**
     * Uses setValue, so it must be called on the main thread. It does nothing without observers;
     * otherwise the counter goes up by one (3 becomes 4) or starts at 1 when no event is set yet.
     */
    fun syncAppSettingData() {
        if (!syncAppSettingLiveData.hasObservers()) {
            return
        }
        FLLog.d(TAG, "start sync app setting data")
        syncAppSettingLiveData.value?.apply {
            syncAppSettingLiveData.value = Event(peekContent() + 1)
        }?:run{
            syncAppSettingLiveData.value = Event(1)
        }
    }
}

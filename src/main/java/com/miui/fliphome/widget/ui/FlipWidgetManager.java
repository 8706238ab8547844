/*
 * Keeps the widget pager's MAML host views in step with the widget model's live data. Each new
 * list reuses views whose file name matches an existing entry, creates the rest, and recycles the
 * ones dropped. Lifecycle start and stop reach every view as resume and pause commands. Background
 * colors come from WidgetBgHelper, whose callback goes to the power widget in super power mode
 * (set by onSuperPowerChanged) and otherwise to the pager views.
 */
package com.miui.fliphome.widget.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.miui.creation.logger.FLLog;
import com.miui.fliphome.FlipApplication;
import com.miui.fliphome.utils.CommonUtils;
import com.miui.fliphome.widget.FlipWidgetInfo;
import com.miui.fliphome.widget.WidgetBgHelper;
import com.miui.fliphome.widget.model.FlipWidgetModel;
import com.miui.fliphome.widget.ui.maml.FlipMaMlHostView;
import com.miui.fliphome.widget.ui.maml.FlipMaMlWidgetCompat;
import com.miui.superpower.ui.PowerWidgetView;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * manage flip widget view and binding lifecycle info
 */
public class FlipWidgetManager {
    private final String TAG = "FlipWidgetManager";

    private final Context mContext;
    private final WidgetPagerView mPagerView;
    private List<WidgetViewInfo> mViewInfoList;
    private final WidgetBgHelper mBgHelper;

    private boolean mIsSuperPowerMode;
    private PowerWidgetView mPpowerWidgetView;

    public FlipWidgetManager(Context context, WidgetPagerView widgetView, LifecycleOwner owner) {
        mContext = context;
        mPagerView = widgetView;

        // Start sends resume then windowResume, so each view gets onResume plus both commands;
        // stop mirrors this with pause and windowPause.
        owner.getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onStart(LifecycleOwner owner) {
                sendToMaml("resume");
                sendToMaml("windowResume");
            }

            @Override
            public void onStop(LifecycleOwner owner) {
                sendToMaml("pause");
                sendToMaml("windowPause");
            }
        });

        WidgetBgHelper.IBackgroundListener listener = (colorModeDay, mainColorDay, isLightContent) -> {
            // Background changes are ignored unless the device reports folded.
            if (!FlipApplication.getInstance().getBroadcastManager().isFolded()) {
                return;
            }
            if (mIsSuperPowerMode && mPpowerWidgetView != null) {
                mPpowerWidgetView.updatePowerWidgetBackGround(colorModeDay, mainColorDay, isLightContent);
            } else if (mPagerView != null) {
                updateWidgetsBackground();
            }
        };
        mBgHelper = new WidgetBgHelper(listener);
        widgetView.setTranslateBackground(mBgHelper::translateBackground);

        // Observing with the owner ties updates to its lifecycle; each emitted list runs
        // refreshViews.
        FlipWidgetModel.getInstance().getWidgetLiveData().observe(owner, this::refreshViews);
    }

    /**
     * Only stores the state; the next background callback uses it to choose the power widget view.
     */
    public void onSuperPowerChanged(boolean isSuperPowerMode, PowerWidgetView powerWidgetView) {
        mPpowerWidgetView = powerWidgetView;
        mIsSuperPowerMode = isSuperPowerMode;
    }

    /**
     * Recycling and clearing the list first leaves nothing for createMamlView to reuse, so the
     * refresh below builds a new view for every widget.
     */
    public void resetViews() {
        if (mViewInfoList != null) {
            for (WidgetViewInfo info : mViewInfoList) {
                info.mMamlView.recycle();
            }
            mViewInfoList.clear();
        }
        mPagerView.removeAllViews();
        refreshViews(FlipWidgetModel.getInstance().getWidgetLiveData().getValue());
    }

    /**
     * A null list hides the pager but leaves mViewInfoList and its views as they were.
     */
    private void refreshViews(List<FlipWidgetInfo> list) {
        if (list == null) {
            mPagerView.setVisibility(View.GONE);
            return;
        }
        FLLog.i(TAG, "refreshViews() list size: " + list.size());
        List<WidgetViewInfo> newList = new ArrayList<>();
        for (FlipWidgetInfo info : list) {
            FlipMaMlHostView view = createMamlView(info);
            if (view == null) {
                continue;
            }
            newList.add(new WidgetViewInfo(info.mFileName, view));
        }
        // The new list must be in place before getMamlViews runs, so the recycle check compares
        // old entries against the new views. Example: old [a, b], new [b, c] reuses b's view,
        // creates c, and recycles only a.
        List<WidgetViewInfo> originList = mViewInfoList;
        mViewInfoList = newList;

        List<View> views = getMamlViews();
        if (originList != null && !originList.isEmpty()) {
            for (WidgetViewInfo info : originList) {
                if (views != null && views.contains(info.mMamlView)) {
                    continue;
                }
                FLLog.i(TAG, "refreshViews() remove view: " + info.mFileName);
                info.mMamlView.recycle();
            }
        }

        // getMamlViews returns null for an empty list, so a model list with no creatable views
        // hides the pager.
        if (views != null) {
            mPagerView.setVisibility(View.VISIBLE);
            mPagerView.setViews(views);
        } else {
            mPagerView.setVisibility(View.GONE);
        }
        updateWidgetsBackground();
    }

    private void updateWidgetsBackground() {
        if (mPagerView == null) {
            return;
        }
        // The position is -1 for a single item, otherwise the actual position of the item after
        // the current one; isO8Model only picks which helper method receives it.
        if (CommonUtils.isO8Model()) {
            mBgHelper.updateBackground(mPagerView, mPagerView.getAllItems(), getMamlViews(), mPagerView.isSingleItem() ? -1 :
                    mPagerView.getActualPosition(mPagerView.getCurrentItem() + 1));
        } else {
            mBgHelper.updateBackgroundToN8(mPagerView, mPagerView.getAllItems(), getMamlViews(), mPagerView.isSingleItem() ? -1 :
                    mPagerView.getActualPosition(mPagerView.getCurrentItem() + 1));
        }

    }

    /**
     * Returns null rather than an empty list; callers test for null to decide there is nothing to
     * show or notify.
     */
    private List<View> getMamlViews() {
        if (mViewInfoList == null || mViewInfoList.isEmpty()) {
            return null;
        }
        return mViewInfoList.stream().map(info -> info.mMamlView).collect(Collectors.toList());
    }

    /**
     * Matching by file name lets a widget already shown keep its view and state across refreshes.
     */
    private FlipMaMlHostView createMamlView(FlipWidgetInfo info) {
        if (mViewInfoList != null && !mViewInfoList.isEmpty()) {
            for (WidgetViewInfo viewInfo : mViewInfoList) {
                if (viewInfo.mFileName.equals(info.mFileName)) {
                    return viewInfo.mMamlView;
                }
            }
        }
        return FlipMaMlWidgetCompat.createMamlHostView(mContext, info);
    }

    // --------------------------- send to maml ------------------------

    public void sendToMaml(String command) {
        if (command == null) {
            return;
        }
        List<View> views = getMamlViews();
        if (views == null) return;
        FLLog.i(TAG, "sendToMaml() command: " + command);
        for (View view : views) {
            // Resume and pause also call the view's onResume or onPause before the command; any
            // other command is only sent.
            if (command.equals("resume")) {
                ((FlipMaMlHostView) view).onResume();
            } else if (command.equals("pause")) {
                ((FlipMaMlHostView) view).onPause();
            }
            ((FlipMaMlHostView) view).sendCommand(command);
        }
    }

    public void onForegroundChanged(String recentInfo) {
        if (mViewInfoList == null || mViewInfoList.isEmpty()) {
            return;
        }
        for (WidgetViewInfo info : mViewInfoList) {
            // Only RecentTaskView instances receive the foreground info; other views are skipped.
            if (info.mMamlView instanceof RecentTaskView) {
                ((RecentTaskView) info.mMamlView).onForegroundChanged(recentInfo);
            }
        }
    }

    public WidgetBgHelper getBgHelper() {
        return mBgHelper;
    }

    /**
     * Pairs a widget's file name with its host view; the name is the key for view reuse.
     */
    private static class WidgetViewInfo {
        String mFileName;
        FlipMaMlHostView mMamlView;

        public WidgetViewInfo(String info, FlipMaMlHostView sourceView) {
            mFileName = info;
            mMamlView = sourceView;
        }
    }
}

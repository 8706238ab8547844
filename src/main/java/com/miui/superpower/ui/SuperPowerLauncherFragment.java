/*
 * Shows the power-save app grid as a four-column RecyclerView and keeps it matched to the package
 * list from SuperPowerUtils. Once the view exists, the fragment registers itself with the
 * SuperPowerManager singleton and loads the list at once. Each later change callback rebuilds the
 * whole app list and hands it to the adapter. onDestroyView passes null to the same setter.
 */
package com.miui.superpower.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.superpower.util.SuperPowerManager;
import com.miui.superpower.util.SuperPowerUtils;
import com.miui.superpower.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The app grid of power-save mode: the apps the power center allows, reloaded whenever it
 * changes that list. A tap starts the app.
 */
public class SuperPowerLauncherFragment extends Fragment
        implements SuperPowerManager.ISuperpowerAppListChangedListener {
    private static final int SPAN_COUNT = 4;

    /** Unread counts by package; nothing on this phone reports them, so it stays empty. */
    private final HashMap<String, Integer> mAppMsgNum = new HashMap<>();
    private SuperpowerLauncherAdapter mAdapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new GridLayoutManager(inflater.getContext(), SPAN_COUNT));
        mAdapter = new SuperpowerLauncherAdapter(this);
        recyclerView.setAdapter(mAdapter);
        return recyclerView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SuperPowerManager.getInstance().setISuperpowerAppListChangedListener(this);
        // Calling the handler directly fills the grid now rather than waiting for the first change
        // callback.
        onSuperpowerAppListChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SuperPowerManager.getInstance().setISuperpowerAppListChangedListener(null);
    }

    @Override
    public void onSuperpowerAppListChanged() {
        Context context = getContext();
        // Returns without work when the fragment has no context or onCreateView has not yet made
        // an adapter to fill.
        if (context == null || mAdapter == null) {
            return;
        }
        List<String> packages = SuperPowerUtils.getSuperPowerApps(context);
        List<SuperPowerApp> apps = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        // A null package list leaves an empty grid. Packages for which findResolveInfoByPkg
        // returns null are skipped, so the grid can hold fewer tiles than there are packages.
        if (packages != null) {
            for (String packageName : packages) {
                ResolveInfo info = Utils.findResolveInfoByPkg(context, packageName);
                if (info != null) {
                    apps.add(new SuperPowerApp(packageName, info.loadLabel(pm), info.loadIcon(pm)));
                }
            }
        }
        mAdapter.setAppList(apps);
        // The list is replaced as a whole, so the adapter is told that everything changed rather
        // than given item ranges.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Hands out the map itself, not a copy, so callers see and can change the fragment's own
     * entries.
     */
    public HashMap<String, Integer> getAppMsgNum() {
        return mAppMsgNum;
    }
}

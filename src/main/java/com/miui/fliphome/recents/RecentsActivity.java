/*
 * Shows the recents panel as a standalone activity. OverviewComponentObserver targets it when
 * another app is the default home. onCreate inflates the container, registers with
 * RecentsActivityTracker and lays the window out under the system bars. onResume reloads the stack
 * as OverviewState does on entry, onStop runs the container's exit step, and onDestroy unregisters
 * from the tracker.
 */
package com.miui.fliphome.recents;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.miui.fliphome.BaseActivity;
import com.miui.fliphome.R;
import com.miui.fliphome.recents.views.RecentsContainer;
import com.miui.fliphome.recents.views.RecentsView;
import com.miui.fliphome.utils.MiuiWindowManagerUtils;

public class RecentsActivity extends BaseActivity {

    /**
     * Has the same bit value as the platform's
     * WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS.
     */
    private final static int FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS = 0x80000000;
    RecentsContainer recentsContainer;
    RecentsView recentsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setSystemUiVisibility, which dereferences recentsContainer.
        initViews();
        RecentsActivityTracker.onRecentsActivityCreate(this);
        setSystemUiVisibility();
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        window.addFlags(FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Set MIUI extra window flag 1
        MiuiWindowManagerUtils.setExtraFlag(window, 1, 1);
    }

    private void setSystemUiVisibility() {
        // Lets content lay out behind the status and navigation bars while the bars stay visible.
        recentsContainer.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        );
    }

    protected void initViews() {
        setContentView(R.layout.recents_container);
        recentsContainer = (RecentsContainer) findViewById(R.id.recents_container);
        recentsContainer.setVisibility(View.VISIBLE);
        recentsView = (RecentsView) findViewById(R.id.recents_view);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        RecentsActivityTracker.onRecentsActivityNewIntent(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        recentsView.reloadStackView();
        recentsContainer.setOverviewStateEnabled(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        recentsContainer.onExitState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RecentsActivityTracker.onRecentsActivityDestroy(this);
    }

    /**
     * Unchecked cast: the caller chooses T, and a type that RecentsView does not match fails with
     * ClassCastException at the call site.
     */
    public <T extends View> T getOverviewPanel() {
        return (T) recentsView;
    }

    public View getRootView() {
        return recentsContainer;
    }
}

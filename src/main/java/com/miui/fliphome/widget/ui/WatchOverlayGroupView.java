/*
 * A FrameLayout that is the content of a separate overlay window and builds that window's
 * WindowManager.LayoutParams itself, setting hidden fields by reflection and choosing gravity per
 * display rotation so the window sits on the side away from the cutout. It lets itself be shown
 * only at rotation 0 or 180, hands touches to the launcher while its pager is not fully opaque,
 * and relays night-mode and screen-state changes to one registered listener.
 */
package com.miui.fliphome.widget.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.android.systemui.shared.recents.utilities.Utilities;
import com.miui.creation.logger.FLLog;
import com.miui.fliphome.FlipApplication;
import com.miui.fliphome.FlipLauncher;
import com.miui.fliphome.R;
import com.miui.fliphome.utils.DeviceConfig;
import com.miui.fliphome.utils.ReflectUtils;

import java.lang.reflect.Field;

public class WatchOverlayGroupView extends FrameLayout {
    private static final String TAG = "WatchOverlayWindow";

    /**
     * The extra flag value depends on whether the platform is at least Android V.
     */
    public static final int EXTRA_FLAG_SHOW_WITH_KEYGUARD_GOING_AWAY = Utilities.atLeastAndroidV() ? 0x00020000 : 0x00010000;
    public static final int PRIVATE_FLAG_NO_MOVE_ANIMATION = 0x00000040;

    private final int TYPE_LAUNCHER_OVERLAY_WINDOW = 2001;
    private WindowManager.LayoutParams mLayoutParams;
    private WidgetPagerView mPagerView;
    private int mRotation = -1;
    private boolean mIsNightMode;

    public WatchOverlayGroupView(Context context) {
        this(context, null);
    }

    public WatchOverlayGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public WatchOverlayGroupView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public WatchOverlayGroupView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init();
    }

    private void init() {
        mLayoutParams = new WindowManager.LayoutParams();
        mLayoutParams.width = getContext().getResources().getDimensionPixelSize(R.dimen.watch_width);
        mLayoutParams.height = getContext().getResources().getDimensionPixelSize(R.dimen.watch_height);
        mLayoutParams.type = TYPE_LAUNCHER_OVERLAY_WINDOW;
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_SPLIT_TOUCH
        ;
        // extraFlags is set by reflection, replacing whatever value the field held.
        ReflectUtils.setValue(mLayoutParams, "extraFlags", int.class, EXTRA_FLAG_SHOW_WITH_KEYGUARD_GOING_AWAY);
        addPrivateFlags();
        mLayoutParams.format = PixelFormat.TRANSLUCENT;
        mLayoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;
        mLayoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        mLayoutParams.setTitle("WatchOverlayGroupView");

        this.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

        // Place the window on the side away from the cutout for each rotation
        boolean cutoutLeftForRotation0 = DeviceConfig.INSTANCE.isCutoutLeftForRotation0();
        // Rotation 0 puts the window at bottom-start when the cutout is on the left at rotation 0,
        // otherwise at top-end; rotation 180 uses the opposite corner.
        final WindowManager.LayoutParams rotation0Params = new WindowManager.LayoutParams();
        rotation0Params.copyFrom(mLayoutParams);
        rotation0Params.gravity = cutoutLeftForRotation0 ? (Gravity.BOTTOM | Gravity.START) : (Gravity.TOP | Gravity.END);

        final WindowManager.LayoutParams rotation180Params = new WindowManager.LayoutParams();
        rotation180Params.copyFrom(mLayoutParams);
        rotation180Params.gravity = cutoutLeftForRotation0 ? (Gravity.TOP | Gravity.END) : (Gravity.BOTTOM | Gravity.START);

        // Indexed by Surface rotation 0 to 3: rotations 0 and 90 share rotation0Params, and 180
        // and 270 share rotation180Params.
        final WindowManager.LayoutParams[] paramsForRotation = new WindowManager.LayoutParams[] {
                rotation0Params,
                rotation0Params,
                rotation180Params,
                rotation180Params
        };

        // If the field cannot be set, the failure is only logged and the window keeps the base
        // params with no per-rotation gravity.
        try {
            Field field = WindowManager.LayoutParams.class.getDeclaredField("paramsForRotation");
            field.setAccessible(true);
            field.set(mLayoutParams, paramsForRotation);
        } catch (Exception e) {
            FLLog.i(TAG, "setValue", e);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mPagerView = findViewById(R.id.pager);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the pager is not fully opaque, touches go to the launcher instead of this window's
        // children; with no launcher they are consumed and dropped.
        if (mPagerView.getAlpha() != 1) {
            FlipLauncher launcher = FlipApplication.getLauncher();
            if (launcher == null) {
                return true;
            }
            // Offsets the event by this window's screen position (rawX - x, rawY - y) so it is in
            // screen coordinates before handing it on.
            ev.offsetLocation(ev.getRawX() - ev.getX(), ev.getRawY() - ev.getY());
            return launcher.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    private void addPrivateFlags() {
        try {
            Field field = WindowManager.LayoutParams.class.getDeclaredField("privateFlags");
            field.setAccessible(true);
            int privateFlags = field.getInt(mLayoutParams);
            privateFlags |= PRIVATE_FLAG_NO_MOVE_ANIMATION;
            field.set(mLayoutParams, privateFlags);
        } catch (Exception e) {
            FLLog.e(TAG, "addPrivateFlags", e);
        }
    }

    /**
     * Returns the window params built in init instead of the FrameLayout's own layout params.
     */
    @Override
    public WindowManager.LayoutParams getLayoutParams() {
        return mLayoutParams;
    }
    public void updateLayoutByOrientation(int rotation) {
        if (mRotation == rotation) {
            return;
        }
        mRotation = rotation;
        FLLog.v(TAG,"mRotation " + mRotation);
        // Re-applies visibility for the new rotation; setVisibility below refuses VISIBLE at
        // rotations 90 and 270.
        setVisibility(isHide() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setVisibility(int visibility) {
        // mRotation starts at -1, so VISIBLE requests are ignored until a rotation of 0 or 180 has
        // been reported.
        if (isHide() && visibility == View.VISIBLE) {
            return;
        }
        super.setVisibility(visibility);
    }

    private boolean isHide() {
        return mRotation != Surface.ROTATION_0 && mRotation != Surface.ROTATION_180;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Records the starting night mode so onConfigurationChanged notifies the listener only on
        // a real change.
        mIsNightMode = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean isNightMode = (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        if (mIsNightMode == isNightMode) {
            return;
        }
        mIsNightMode = isNightMode;
        // The listener is optional; with none set, the change is only recorded.
        if (mScreenStateListener != null) {
            mScreenStateListener.onUiModeChanged();
        }
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        if (mScreenStateListener != null) {
            mScreenStateListener.onScreenStateChanged(screenState);
        }
    }

    public void setScreenStateListener(IWindowStateListener listener) {
        mScreenStateListener = listener;
    }

    private IWindowStateListener mScreenStateListener;

    /**
     * Single listener slot: setScreenStateListener replaces any earlier listener.
     */
    public interface IWindowStateListener {
        void onUiModeChanged();

        void onScreenStateChanged(int newState);
    }
}

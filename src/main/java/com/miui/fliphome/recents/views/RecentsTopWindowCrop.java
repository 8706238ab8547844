/*
 * Base for a layout shown as a top window crop during recents gestures: subclasses implement
 * setup, the show, drag and hold state changes, per-drag updates and exit, while this class holds
 * the shared state they use. That state is screen size, orientation, the last crop status, which
 * content the gesture will open (default, small window or world circulate) and the support flags,
 * and isInHoldState combines several of these. A shared helper fades views with a duration
 * proportional to the alpha change, and every constructor path disables force dark.
 */
package com.miui.fliphome.recents.views;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import com.miui.fliphome.RecentsAndFSGestureUtils;
import com.miui.fliphome.utils.Utilities;

public abstract class RecentsTopWindowCrop extends LinearLayout {

    /**
     * Uses the runtime subclass's simple name, so each subclass logs under its own tag; it must be
     * an instance field because getClass() needs an instance.
     */
    protected final String TAG = "RecentsTopWindowCrop" + "_" + getClass().getSimpleName();

    /**
     * Evaluated once when the class is initialized and shared by all instances and subclasses.
     */
    protected static boolean sIsSupportStartSmallWithPosition =
            RecentsAndFSGestureUtils.isSupportStartSmallWithPosition();

    protected Interpolator mDecelerateInterpolator = new DecelerateInterpolator(1.5f);

    protected int mScreenWidth;
    protected int mScreenHeight;
    protected boolean mIsLandscape;

    /**
     * One of these values is kept in mLastCropStatus, which starts as UNDEFINED.
     */
    protected static int TOP_WINDOW_CROP_STATUS_UNDEFINED = -1;
    protected static int TOP_WINDOW_CROP_STATUS_SHOW = 1;
    protected static int TOP_WINDOW_CROP_STATUS_DRAG = 2;
    protected static int TOP_WINDOW_CROP_STATUS_HOLD = 3;

    public static final int FREEFORM_HOTSPOT_UNDEFINE = 0;
    public static final int FREEFORM_HOTSPOT_LEFT_TOP = 1;
    public static final int FREEFORM_HOTSPOT_RIGHT_TOP = 2;

    protected int mLastCropStatus = TOP_WINDOW_CROP_STATUS_UNDEFINED;
    /**
     * Holds one of the OPEN_* values; 0 is OPEN_DEFAULT, which keeps isInHoldState false.
     */
    protected int mOpenContent = 0;

    public static final int OPEN_DEFAULT = 0;
    public static final int OPEN_SMALL_WINDOW = 1;
    public static final int OPEN_WORLD_CIRCULATE = 2;

    /**
     * isInHoldState reports false until this is true; nothing in this class sets it.
     */
    protected boolean mIsInit = false;
    protected boolean mIsSupportMiniSmallWindow = false;
    protected boolean mIsSupportWorldcirculate = false;

    protected boolean mIsFirstAnim = true;

    public RecentsTopWindowCrop(Context context) {
        this(context, null);
    }

    public RecentsTopWindowCrop(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecentsTopWindowCrop(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public RecentsTopWindowCrop(Context context, AttributeSet attrs, int defStyleAttr,
                                int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // The shorter constructors chain here, so force dark is disabled for every instance.
        Utilities.closeForceDarkAllowed(this);
    }

    public void setViewAlpha(View view, float toAlpha) {
        setViewAlpha(view, toAlpha, 0);
    }

    public void setViewAlpha(View view, float toAlpha, long startDelay) {
        // Cancelling first stops a running fade from later moving the view away from the requested
        // alpha.
        if (view.getAlpha() == toAlpha) {
            view.animate().cancel();
            view.setAlpha(toAlpha);
        } else {
            // A full 0-to-1 fade takes 250 ms and partial changes scale linearly; e.g. 0.5 to 1
            // takes 125 ms.
            long duration = (long) (250 * Math.abs(toAlpha - view.getAlpha()));
            view.animate().alpha(toAlpha).setDuration(duration).setStartDelay(startDelay)
                    .setInterpolator(mDecelerateInterpolator).start();
        }
    }

    public boolean isInHoldState() {
        // All three must hold: setup done, last status HOLD, and a non-default target to open.
        return mIsInit && mLastCropStatus == TOP_WINDOW_CROP_STATUS_HOLD
                && mOpenContent != OPEN_DEFAULT;
    }

    public boolean isInit() {
        return mIsInit;
    }

    public int getOpenContent() {
        return mOpenContent;
    }

    /**
     * Init TopWindowCrop view.
     */
    public abstract void initTopWindowCrop(boolean isLandscape, int width, int height,
                                           boolean isSupportMiniSmallWindow,
                                           boolean isSupportWorldcirculate);

    /**
     * Update recents layout configuration.
     */
    public abstract void updateConfiguration();

    /**
     * Start top window crop.
     */
    public abstract void startTopWindow(RectF rect, ActivityManager.RunningTaskInfo opening);

    /**
     * Reset top window.
     */
    public abstract void resetTopWindowCrop();

    /**
     * Enter hold state.
     */
    public abstract boolean enterHoldState(float startX, float startY);

    /**
     * Enter show state.
     */
    public abstract void enterShowState();

    /**
     * Enter drag state.
     */
    public abstract void enterDragState(float velX, float velY);

    /**
     * Update state when dragging.
     */
    public abstract boolean updateState(float distX, float distY, float progress);

    /**
     * Get init layoutparams.
     */
    @Override
    public abstract WindowManager.LayoutParams getLayoutParams();

    /**
     * Exit.
     */
    public abstract void exitTopWindowCrop(Runnable finishCb);

    /**
     * Target rect for the world-circulate animation, or null if none.
     */
    public RectF getAppToWorldCirculateRectF() {
        // By default there is no world-circulate target, so callers must handle null.
        return null;
    }
}

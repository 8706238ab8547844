/*
 * Turns a thin edge strip, added as its own overlay window, into a back-swipe gesture area.
 * onTouchEvent records raw touch coordinates, starts and updates a system back-invoked callback,
 * and forwards each event to GesturesBackController. The controller calls back into
 * mGesturesBackCallback, which drives GestureBackArrowView and, when a swipe finishes, either
 * invokes the back callback or injects a BACK key pair. The insets listener reports the touchable
 * region: empty while mKeepHidden or mDisableTouch is set, otherwise the strip's bounds. Taps,
 * holds and vertical slides make the strip untouchable for a short time through GestureHandler
 * messages. While the arrow animates, renderView grows the window to full screen and
 * resetRenderProperty shrinks it back.
 */
package com.miui.fliphome.gesture;

import android.animation.Animator;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Region;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.window.BackMotionEventProvider;

import com.android.systemui.shared.recents.utilities.ReflectUtils;
import com.android.systemui.shared.recents.utilities.SdkVersion;
import com.miui.creation.logger.FLLog;
import com.miui.fliphome.FlipApplication;
import com.miui.fliphome.common.HapticFeedbackCompat;
import com.miui.fliphome.gesture.system.InputEventCompat;
import com.miui.fliphome.gesture.util.ComputeInternalRegionManager;
import com.miui.fliphome.gesture.wrapper.ActivityManagerWrapper;
import com.miui.fliphome.utils.DeviceConfig;
import com.miui.fliphome.utils.Utilities;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class GestureStubView extends FrameLayout {
    private static final String TAG = "GestureStubView";
    private static final boolean DEBUG = true;

    /**
     * Used as a delay rather than a message code: hideGestureStubDelay posts MSG_HIDE_GESTURE_STUB
     * with this 0 ms delay, so the hide runs on a later handler turn and can still be cancelled.
     */
    private static final int MSG_HIDE_GESTURE_STUB_DELAYED_TIME = 0;
    private static final int MSG_CHECK_GESTURE_STUB_TOUCHABLE = 256;
    private static final int MSG_SET_GESTURE_STUB_UNTOUCHABLE = 255;
    private static final int MSG_RESET_GESTURE_STUB_TOUCHABLE = 257;
    private static final int MSG_RESET_ANIMATING_STATUS = 258;
    private static final int MSG_HIDE_GESTURE_STUB = 259;
    private static final int MSG_INJECT_TOUCH = 260;
    private static final int MSG_DELAY_UPDATE_ARROW = 261;

    /**
     * Tap radius in raw pixels; for example, a down at x=10 and an up at x=35 differ by 25, which
     * is within 30, so the touch counts as stationary.
     */
    private static final int GESTURE_INJECT_AREA_SIZE = 30;
    /**
     * Serves two purposes: the delay of the stationary-touch check after ACTION_DOWN, and the
     * limit under which an ACTION_UP counts as a quick tap.
     */
    private static final int MSG_CHECK_GESTURE_STUB_TOUCHABLE_TIMEOUT = 150;
    /**
     * How long the strip stays hidden and ignores events after it is made untouchable, before
     * MSG_RESET_GESTURE_STUB_TOUCHABLE restores it.
     */
    private static final int MSG_RESET_GESTURE_STUB_TOUCHABLE_TIMEOUT = 500;
    private static final int MSG_INJECT_TOUCH_DELAY = 20;
    private static final int MSG_RESET_ANIMATING_STATUS_TIMEOUT = 500;
    /**
     * Minimum horizontal travel from the down point, in pixels, before onSwipeStop lets the swipe
     * direction override the arrow's ready state.
     */
    private static final int ASSIST_LENGTH = 20;

    /**
     * Used both as the strip window's width and as the edge band width passed to
     * GesturesBackController.
     */
    public static final int DEFAULT_GESTURE_STUB_SIZE = 62;

    public static final int GESTURE_STUB_LEFT = 0;
    public static final int GESTURE_STUB_RIGHT = 1;
    public static final int EDGE_LEFT = 0;
    public static final int EDGE_RIGHT = 1;

    private static final String FORCE_BLACK = "force_black";
    private static final String FORCE_BLACK_V2 = "force_black_v2";

    public static final int FIRST_SYSTEM_WINDOW = 2000;
    /**
     * Window type used for the strip layout and for the full-screen animating layout.
     */
    public static final int TYPE_MAGNIFICATION_OVERLAY = FIRST_SYSTEM_WINDOW + 27;

    private final int[] mLocation = new int[2];
    /**
     * Last action seen by onTouchEvent; MSG_INJECT_TOUCH and the pending-reset branch read it
     * after the event has been handled.
     */
    private int mCurrAction = -1;
    private int mScreenWidth = -1;
    private int mScreenHeight = -1;
    private int mGestureStubPos = -1;
    private int mGestureStubSize = -1;
    private int mGestureStubDefaultSize = -1;

    private Context mContext;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mGestureStubParams;
    private GestureBackArrowView mGestureBackArrowView;
    private ContentResolver mContentResolver;

    /**
     * Mirrors mKeepHidden || mDisableTouch; when true, the insets listener reports an empty
     * touchable region, so touches reach the windows below.
     */
    private boolean mUseEmptyTouchableRegion;
    private boolean mIsGestureAnimationEnabled;
    /**
     * True from renderView until resetRenderProperty; while true, gatherTransparentRegion falls
     * back to the default handling instead of marking the strip transparent.
     */
    private boolean mNeedRender = false;
    private boolean mDisableTouch;
    private boolean mKeepHidden;
    /**
     * True for the 500 ms between MSG_SET_GESTURE_STUB_UNTOUCHABLE and
     * MSG_RESET_GESTURE_STUB_TOUCHABLE; during that time touch events are not forwarded to the
     * controller.
     */
    private boolean mPendingResetStatus;
    private GestureHandler mHandler;
    private MiuiSettingsObserver mSettingsObserver;
    /**
     * Set by the settings observer when it fires in a 90 or 270 rotation; consumed by
     * adaptNotchHidden on the next configuration change.
     */
    private boolean mNeedAdaptRotation;
    private boolean mAnimating;
    /**
     * Copy of the current gesture's ACTION_DOWN. It is recycled and nulled on a new down, in
     * hideGestureStub and in MSG_INJECT_TOUCH, and null makes a later UP take the cancel path.
     */
    private MotionEvent mDownEvent;
    private float mDownX;
    private float mCurrX;
    /**
     * Both assist values are assigned only at ACTION_DOWN, so the speed and direction checks
     * compare the current X with the down X.
     */
    private float mAssistX1;
    private float mAssistX2;
    private float mCurrY;
    private float mDownY;
    /**
     * Ensures that onBackStart is forwarded only once per gesture, and that progress, cancel and
     * invoke are forwarded only after a start.
     */
    private boolean mBackInvokeCallbackStarted = false;
    /**
     * Makes the first ACTION_MOVE after a down call onBackStart before the first onBackProgressed.
     */
    private boolean mIsFirstMove = false;
    private int mRotation = Surface.ROTATION_0;
    private float mDensity = -1;
    private boolean mSwipeInRightDirection;

    /**
     * setGestureStubPosition must run before a swipe reaches these methods, because they use
     * mGestureBackArrowView without a null check.
     */
    private GesturesBackController.GesturesBackCallback mGesturesBackCallback = new GesturesBackController.GesturesBackCallback() {

        @Override
        public void onSwipeStart(boolean needAnimation, float progress) {
            // Once set, the handler's untouchable and stationary-touch messages are skipped, so a
            // real swipe is not turned into pass-through.
            mIsGestureStarted = true;
            mGestureBackArrowView.setArrowFeedBackDone(false);

            // Drops a pending tap check or untouchable switch queued before the controller
            // recognized the swipe.
            clearMessages();
            FLLog.d(TAG, "onSwipeStart: needAnimation: " + needAnimation);

            if (needAnimation) {
                mGestureBackArrowView.setVisibility(View.VISIBLE);
                // Expands the window to full screen so the arrow can draw outside the narrow
                // strip.
                renderView();

                mGestureBackArrowView.onActionDown(progress, 0, -1);
            }
        }

        @Override
        public void onSwipeProcess(boolean readyFinish, float progress) {
            // The back state is applied through MSG_DELAY_UPDATE_ARROW, which sets it only if the
            // gesture is still running; removing the old message first keeps at most one pending.
            if (readyFinish) {
                mHandler.removeMessages(MSG_DELAY_UPDATE_ARROW);
                mHandler.sendEmptyMessage(MSG_DELAY_UPDATE_ARROW);
            } else {
                mGestureBackArrowView.setReadyFinish(GestureBackArrowView.ReadyState.READY_STATE_NONE);
            }

            mGestureBackArrowView.onActionMove(progress);
        }

        @Override
        public void onSwipeStop(boolean isFinish, float progress) {
            FLLog.d(TAG, "onSwipeStop, isFinish=" + isFinish);
            // Read before injectKeyEvent, which may mark the feedback as done, so haptics are not
            // played twice for the same swipe.
            boolean doFeedBack = !mGestureBackArrowView.isArrowFeedBackDone();
            mIsGestureStarted = false;
            // Fallback reset in case the arrow animation's end callback never arrives;
            // onAnimationEnd replaces it with an immediate reset.
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_RESET_ANIMATING_STATUS), MSG_RESET_ANIMATING_STATUS_TIMEOUT);

            // Direction overrides the state only after at least 20 px of travel. For example, on
            // the left stub with down x=10 and current x=60, the direction check returns true and
            // the state becomes READY_STATE_BACK.
            if (!isInSpeedLimit(ASSIST_LENGTH)) {
                FLLog.d(TAG, "onSwipeStop, isSwipeRightInDirection=" + isSwipeRightInDirection());
                if (isSwipeRightInDirection()) {
                    mGestureBackArrowView.setReadyFinish(GestureBackArrowView.ReadyState.READY_STATE_BACK);
                } else {
                    mGestureBackArrowView.setReadyFinish(GestureBackArrowView.ReadyState.READY_STATE_NONE);
                }
            }

            // Only READY_STATE_BACK performs back; a finished swipe in any other state, or an
            // unfinished one, cancels the back callback.
            if (isFinish) {
                FLLog.d(TAG, "onSwipeStop, currentState=" + mGestureBackArrowView.getCurrentState());
                switch (mGestureBackArrowView.getCurrentState()) {
                    case READY_STATE_BACK:
                        injectKeyEvent(KeyEvent.KEYCODE_BACK, doFeedBack);
                        break;
                    default:
                        onBackCancelled();
                        break;
                }
            } else {
                onBackCancelled();
            }

            // Stops a queued arrow update from re-arming the back state after the swipe has ended.
            mHandler.removeMessages(MSG_DELAY_UPDATE_ARROW);
            // mAnimatorListener hides the arrow and posts the reset once this release animation
            // ends.
            mGestureBackArrowView.onActionUp(GesturesBackController.convertOffset(progress), mAnimatorListener);
        }

        @Override
        public void onSwipeStopDirect() {
            FLLog.d(TAG, "onSwipeStopDirect");
            mIsGestureStarted = false;
            injectKeyEvent(KeyEvent.KEYCODE_BACK);
        }

        @Override
        public void onActionDownInAnim() {
            mGestureBackArrowView.cancelFinishAnim();
        }

        @Override
        public void onSwipeTriggerFailed() {
            onBackCancelled();
        }

    };

    /**
     * On a change to either global setting it only records whether the current rotation is
     * landscape; the work happens in adaptNotchHidden on the next configuration change.
     */
    class MiuiSettingsObserver extends ContentObserver {
        MiuiSettingsObserver(Handler handler) {
            super(handler);
        }

        void register() {
            mContentResolver = mContext.getContentResolver();
            mContentResolver.registerContentObserver(Settings.Global.getUriFor(FORCE_BLACK_V2),
                    false, this);
            mContentResolver.registerContentObserver(Settings.Global.getUriFor(FORCE_BLACK),
                    false, this);
        }

        void unregister() {
            mContentResolver = mContext.getContentResolver();
            mContentResolver.unregisterContentObserver(this);
        }

        @Override
        public void onChange(boolean selfChange) {
            // In a 0 or 180 rotation this clears the flag, so a later change made in portrait
            // cancels an earlier landscape request.
            mNeedAdaptRotation = (mRotation == Surface.ROTATION_90
                    || mRotation == Surface.ROTATION_270);
        }
    }

    /**
     * Tracks whether the arrow's release animation is running; showGestureStub and
     * MSG_RESET_GESTURE_STUB_TOUCHABLE check mAnimating.
     */
    private Animator.AnimatorListener mAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            mAnimating = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            mAnimating = false;

            mGestureBackArrowView.setVisibility(GONE);
            mHandler.removeMessages(MSG_RESET_ANIMATING_STATUS);
            // Removing the pending delayed reset first means the reset runs once now instead of
            // again after the timeout.
            mHandler.sendEmptyMessage(MSG_RESET_ANIMATING_STATUS);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            mAnimating = false;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * Supplies the window's touchable area. Setting the region empty lets touches fall through to
     * what lies beneath; otherwise the region is the view's bounds in its parent.
     */
    private ComputeInternalRegionManager.InsetsChangedListener mInsetsChangedListener =
        new ComputeInternalRegionManager.InsetsChangedListener() {

        @Override
        public void onInsetsChanged(Region region) {
            if (mUseEmptyTouchableRegion) {
                region.set(new Region(0, 0, 0, 0));
            } else {
                region.set(new Region(getLeft(), getTop(), getLeft() + getWidth(),
                        (getTop() + getHeight())));
            }
        }
    };

    private Configuration mLastConfiguration = new Configuration();
    private GesturesBackController mGesturesBackController;
    private StubViewDisplayListener mDisplayListener;
    private DisplayManager mDisplayManager;

    private Display mDisplay;
    private OnBackInvokedCallbackInterface mOnBackInvokedCallbackImpl;
    private ComputeInternalRegionManager mComputeInternalRegionManager;
    private boolean mIsGestureStarted;

    /**
     * Sizes are initialized before addView because getGestureStubWindowParam needs the screen
     * dimensions and strip size. The stub starts hidden, so it is untouchable until
     * showGestureStub.
     */
    public GestureStubView(Context context) {
        super(context);
        mContext = context;
        mLastConfiguration.updateFrom(getResources().getConfiguration());
        mIsGestureStarted = false;
        mGestureStubPos = GESTURE_STUB_LEFT;
        mHandler = new GestureHandler();

        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Initial rotation comes from the default display; later updates in adaptRotation come
        // from the application's broadcast manager.
        mRotation = mWindowManager.getDefaultDisplay().getRotation();
        this.setForceDarkAllowed(false);
        initGestureStubSize();
        mWindowManager.addView(this, getGestureStubWindowParam());

        mDisplayListener = new StubViewDisplayListener();
        mDisplayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        mSettingsObserver = new MiuiSettingsObserver(mHandler);
        mContentResolver = context.getContentResolver();
        setKeepHidden(true);

        mOnBackInvokedCallbackImpl = new OnBackInvokedCallbackImplU();
        mComputeInternalRegionManager = new ComputeInternalRegionManager();
    }

    // True while the horizontal travel from the down point stays below expectValue
    private boolean isInSpeedLimit(int expectValue) {
        // Stays false when no down event is held. For example, with expectValue 20, down x=100 and
        // current x=115, both differences are 15, so the result is true.
        boolean ret = false;
        if (mDownEvent != null) {
            if ((Math.abs(mCurrX - mAssistX1) < (float)expectValue) && (
                    Math.abs(mCurrX - mAssistX2) < (float)expectValue)) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Returns true when the finger has not moved back toward the stub's own edge: on the left
     * stub, currX ≥ down X; on the right stub, currX ≤ down X. Equal positions count as true. The
     * result is also cached in mSwipeInRightDirection.
     */
    private boolean isSwipeRightInDirection() {
        if ((mGestureStubPos == GESTURE_STUB_LEFT
                && mCurrX < mAssistX1) || (mGestureStubPos == GESTURE_STUB_RIGHT
                && mCurrX > mAssistX1)) {
            mSwipeInRightDirection = false;
        } else {
            mSwipeInRightDirection = true;
        }
        return mSwipeInRightDirection;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        tryRequestTransparentRegionForParent();
        mSettingsObserver.register();
        mDisplayManager.registerDisplayListener(mDisplayListener, null);
        FLLog.w(TAG, "onAttachedToWindow---requestApplyInsets");

        mComputeInternalRegionManager.addOnComputeInternalInsetsListener(getViewTreeObserver(), mInsetsChangedListener);

        requestApplyInsets();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mSettingsObserver.unregister();
        mDisplayManager.unregisterDisplayListener(mDisplayListener);

        mComputeInternalRegionManager.removeOnComputeInternalInsetsListener(getViewTreeObserver());
    }

    /**
     * Cancels a pending hide. While the arrow is animating, the call returns early and leaves the
     * hidden and touch state unchanged.
     */
    public void showGestureStub() {
        mHandler.removeMessages(MSG_HIDE_GESTURE_STUB);
        if (mAnimating) {
            return;
        }
        setKeepHidden(false);
        resetRenderProperty("showGestureStub");
        disableTouch(false);
        FLLog.d(TAG, "showGestureStub");
    }

    public void hideGestureStubDelay() {
        mHandler.removeMessages(MSG_HIDE_GESTURE_STUB);
        mHandler.sendEmptyMessageDelayed(MSG_HIDE_GESTURE_STUB, MSG_HIDE_GESTURE_STUB_DELAYED_TIME);
    }

    /**
     * Nulling the down event makes a later UP or CANCEL for the same touch take the early
     * onBackCancelled path in onTouchEvent.
     */
    private void hideGestureStub() {
        setKeepHidden(true);
        if (mDownEvent != null) {
            mDownEvent.recycle();
            mDownEvent = null;
        }
        disableTouch(true);
        if (mGestureBackArrowView != null) {
            mGestureBackArrowView.reset();
        }
        FLLog.d(TAG, "hideGestureStub");
    }

    /**
     * Acts only on a real change, so repeated calls do not re-request insets.
     */
    public void disableTouch(boolean flag) {
        FLLog.d(TAG, "disableTouch    old=" + mDisableTouch + "   new=" + flag);
        if (mDisableTouch != flag) {
            mDisableTouch = flag;
            updateTouchable();
        }
    }

    private void setKeepHidden(boolean flag) {
        FLLog.d(TAG, "setKeepHidden    old=" + mKeepHidden + "   new=" + flag);
        if (mKeepHidden != flag) {
            mKeepHidden = flag;
            onKeepHiddenChanged();
        }
    }

    /**
     * On Android V and later, hiding the stub also ends any back callback already started.
     */
    private void onKeepHiddenChanged() {
        updateTouchable();
        if (mKeepHidden && SdkVersion.ATLEAST_V) {
            onBackCancelled();
        }
    }

    public int getGestureStubPos() {
        return mGestureStubPos;
    }

    /**
     * The local newTouchable is true when the region should be empty. Insets are re-requested only
     * while attached; before that, onAttachedToWindow's request picks up the current value.
     */
    private void updateTouchable() {
        final boolean newTouchable = mKeepHidden || mDisableTouch;
        FLLog.d(TAG, "updateTouchable    old=" + mUseEmptyTouchableRegion + "   new=" + newTouchable);
        if (mUseEmptyTouchableRegion != newTouchable) {
            mUseEmptyTouchableRegion = newTouchable;
            if (isAttachedToWindow()) {
                FLLog.d(TAG, "  updateTouchable---requestApplyInsets");
                requestApplyInsets();
            }
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);
        final int diff = mLastConfiguration.updateFrom(newConfiguration);

        FLLog.w(TAG, "onConfigurationChanged   changes=" + diff);
        if (((diff & ActivityInfo.CONFIG_DENSITY) != 0)
                || ((diff & ActivityInfo.CONFIG_SMALLEST_SCREEN_SIZE) != 0
                && (diff & ActivityInfo.CONFIG_SCREEN_SIZE) != 0)) {
                initScreenSizeAndDensity();
                if (mGestureBackArrowView != null) {
                    // Removed before setGestureStubPosition adds a new arrow view, so only one
                    // arrow child remains.
                    removeView(mGestureBackArrowView);
                }
                setGestureStubPosition(mGestureStubPos);
                if (mGesturesBackController != null) {
                    int[] widths = initGestureEdgeSize();
                    mGesturesBackController.setGestureEdgeWidth(widths[0], widths[1]);
                }
        }
        adaptRotation(false);
        adaptNotchHidden();
    }

    /**
     * Hides first, so the down event and arrow are reset before the window goes. Removing the
     * window triggers onDetachedFromWindow, which unregisters the observers.
     */
    public void clearGestureStub() {
        hideGestureStub();
        mWindowManager.removeView(this);
        FLLog.d(TAG, "clearGestureStub");
    }

    /**
     * The controller is created only here, with edge widths from the screen size just read.
     */
    private void initGestureStubSize() {
        initScreenSizeAndDensity();
        int widths[] = initGestureEdgeSize();
        mGesturesBackController = new GesturesBackController(mGesturesBackCallback, widths[0], widths[1]);
    }

    /**
     * Returns the left edge boundary and the right edge boundary; for example, a width of 1080 and
     * a size of 62 give [62, 1018].
     */
    private int[] initGestureEdgeSize() {
        int leftEdge = mGestureStubDefaultSize;
        int rightEdge = mScreenWidth - mGestureStubDefaultSize;
        return new int[]{leftEdge, rightEdge};
    }

    private void initScreenSizeAndDensity() {
        mScreenWidth = DeviceConfig.INSTANCE.getDeviceWidth();
        mScreenHeight = DeviceConfig.INSTANCE.getDeviceHeight();
        mGestureStubSize = DEFAULT_GESTURE_STUB_SIZE;
        mGestureStubDefaultSize = DEFAULT_GESTURE_STUB_SIZE;
        mDensity = mContext.getResources().getDisplayMetrics().density;
    }

    /**
     * Updates both sizes and the controller's edge widths. The relayout happens only while
     * attached, and any exception from it is printed instead of propagated.
     */
    private void setSize(int size) {
        mGestureStubDefaultSize = size;
        mGestureStubSize = size;
        if (mGesturesBackController != null) {
            int[] widths = initGestureEdgeSize();
            mGesturesBackController.setGestureEdgeWidth(widths[0], widths[1]);
        }
        try {
            if (isAttachedToWindow()) {
                resetRenderProperty("setSize");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean gatherTransparentRegion(Region region) {
        if (!mNeedRender && region != null) {
            int w = getWidth();
            int h = getHeight();
            FLLog.d(TAG, "gatherTransparentRegion: need render w:" + w + "  h:" + h);
            if (w > 0 && h > 0) {
                getLocationInWindow(mLocation);
                int left = mLocation[0];
                int top = mLocation[1];
                region.op(left, top, left + w, top + h, Region.Op.UNION);
                return false;
            }

        }
        return super.gatherTransparentRegion(region);
    }

    /**
     * Does nothing while hidden. The old size, gravity and margin are recorded because
     * getGestureStubWindowParam changes mGestureStubParams in place. A call from showGestureStub
     * updates the window only if one of these values changed; every other caller always updates.
     */
    private void resetRenderProperty(String caller) {
        if (mKeepHidden) {
            return;
        }
        boolean hasChanged = false;
        int oldWidth = mGestureStubParams.width;
        int oldHeight = mGestureStubParams.height;
        int oldGravity = mGestureStubParams.gravity;
        float oldMargin = mGestureStubParams.verticalMargin;
        getGestureStubWindowParam();
        if (oldWidth != mGestureStubParams.width || oldHeight != mGestureStubParams.height
                || oldGravity != mGestureStubParams.gravity
                || oldMargin != mGestureStubParams.verticalMargin) {
            hasChanged = true;
        }
        if (!TextUtils.equals(caller, "showGestureStub") || hasChanged) {
            mWindowManager.updateViewLayout(this, mGestureStubParams);
        }
        FLLog.d(TAG, "resetRenderProperty: "+ caller+ "   isLayoutParamChanged=" + hasChanged);
        // Clearing the flag before requesting the transparent region makes gatherTransparentRegion
        // mark the strip transparent again.
        mNeedRender = false;
        tryRequestTransparentRegionForParent();
    }

    /**
     * Replaces mGestureStubParams with full-screen params, so the next resetRenderProperty always
     * sees a size change and shrinks the window back.
     */
    private void renderView() {
        if (mKeepHidden) {
            return;
        }
        WindowManager.LayoutParams layoutParams = getAnimatingLayoutParam();
        mWindowManager.updateViewLayout(this, layoutParams);
        FLLog.d(TAG, "renderView");
        mNeedRender = true;
        tryRequestTransparentRegionForParent();
    }

    /**
     * Asks the parent to recompute the transparent region, which calls gatherTransparentRegion
     * again; it is skipped when detached or parentless.
     */
    private void tryRequestTransparentRegionForParent() {
        if (!isAttachedToWindow()) {
            return;
        }

        final ViewParent parent = getParent();
        if (parent == null) {
            return;
        }

        parent.requestTransparentRegion(this);
    }

    /**
     * Height is the screen dimension along the current rotation minus the status bar; for example,
     * a height of 2400 and a status bar of 100 give 2300. Bottom gravity leaves the status bar
     * area uncovered. The first call creates the params and later calls change the same object.
     */
    private WindowManager.LayoutParams getGestureStubWindowParam() {
        adaptRotation(false);
        int size = mGestureStubSize;
        int height = 0;
        if (mRotation == Surface.ROTATION_0 || mRotation == Surface.ROTATION_180) {
            height = mScreenHeight - Utilities.getStatusBarHeight(mContext);
        } else {
            height = mScreenWidth - Utilities.getStatusBarHeight(mContext);
        }
        if (mGestureStubParams == null) {
            // Not focusable, so the strip never takes key focus; not touch-modal, so touches
            // outside it go to other windows.
            mGestureStubParams = new WindowManager.LayoutParams(size, height, TYPE_MAGNIFICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.RGBA_8888);
            adaptPNotchScreen(mGestureStubParams);
            setBackgroundColor(Color.TRANSPARENT);
            mGestureStubParams.alpha = 1f;
        } else {
            mGestureStubParams.width = size;
            mGestureStubParams.height = height;
        }

        boolean onLeft = (mGestureStubPos == GESTURE_STUB_LEFT);
        int gravity = 0;
        if (onLeft) {
            gravity = Gravity.LEFT;
        } else {
            gravity = Gravity.RIGHT;
        }
        mGestureStubParams.verticalMargin = 0;
        mGestureStubParams.gravity = gravity | Gravity.BOTTOM;

        mGestureStubParams.setTitle(onLeft ? "FlipGestureStubLeft" : "FlipGestureStubRight");

        return mGestureStubParams;
    }

    /**
     * Sets layoutInDisplayCutoutMode to 1 by reflection. On failure the error is logged and the
     * field keeps its default value.
     */
    private void adaptPNotchScreen(WindowManager.LayoutParams lp) {
        try {
            Class<?> cls = Class.forName("android.view.WindowManager$LayoutParams");
            Field field = cls.getDeclaredField("layoutInDisplayCutoutMode");
            field.setAccessible(true);
            field.setInt(lp, 1);
        } catch (Exception e) {
            FLLog.d(TAG, "adaptPNotchScreen", e);
        }
    }

    /**
     * Full-screen variant used while animating; gravity and title are not set, so
     * getGestureStubWindowParam sets them again when resetRenderProperty shrinks the window.
     */
    private WindowManager.LayoutParams getAnimatingLayoutParam() {
        int width = WindowManager.LayoutParams.MATCH_PARENT;
        int height = WindowManager.LayoutParams.MATCH_PARENT;
        mGestureStubParams = new WindowManager.LayoutParams(width, height, TYPE_MAGNIFICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.RGBA_8888);
        adaptPNotchScreen(mGestureStubParams);
        mGestureStubParams.alpha = 1f;
        return mGestureStubParams;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mKeepHidden) {
            return false;
        }
        mCurrAction = event.getAction();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mAssistX1 = mAssistX2 = mDownX = mCurrX = event.getRawX();
                mDownY = mCurrY = event.getRawY();
                if (mDownEvent != null) {
                    mDownEvent.recycle();
                }
                mDownEvent = MotionEvent.obtain(event);
                mHandler.removeMessages(MSG_CHECK_GESTURE_STUB_TOUCHABLE);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_CHECK_GESTURE_STUB_TOUCHABLE),
                        MSG_CHECK_GESTURE_STUB_TOUCHABLE_TIMEOUT);
                FLLog.d(TAG, "onTouch ACTION_DOWN sendMessageDelayed MSG_CHECK_GESTURE_STUB_TOUCHABLE");
                mIsFirstMove = true;
                break;
            case MotionEvent.ACTION_MOVE:
                mCurrX = event.getRawX();
                mCurrY = event.getRawY();
                // A positive value means vertical travel exceeds twice the horizontal travel; for
                // example, dy=50 and dx=20 give 50-40=10, so the touch is passed through as an
                // upward slide. This is re-sent on every qualifying move until a swipe starts.
                float slideValue = Math.abs(mCurrY - mDownY) - Math.abs(mCurrX - mDownX) * 2;
                if (slideValue > 0 && !mIsGestureStarted) {
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_GESTURE_STUB_UNTOUCHABLE));
                    FLLog.d(TAG, "up-slide detected, sendMessage MSG_SET_GESTURE_STUB_UNTOUCHABLE");
                }

                if (mIsFirstMove) {
                    onBackStart(mCurrX, mCurrY, 0, 0, 0, mGestureStubPos == GESTURE_STUB_LEFT ? EDGE_LEFT : EDGE_RIGHT, null);
                    mIsFirstMove = false;
                }
                // Progress is horizontal travel divided by 180, clamped to [0,1]; for example, 90
                // px gives 0.5.
                onBackProgressed(mCurrX, mCurrY,
                        Math.min(Math.max(Math.abs(mCurrX - mDownX) / 180, 0),1), 0, 0,
                        mGestureStubPos == GESTURE_STUB_LEFT ? EDGE_LEFT : EDGE_RIGHT, null);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // No down event means the stub was hidden or reset mid-gesture, so only the back
                // callback is cancelled and the event is consumed.
                if (mDownEvent == null) {
                    onBackCancelled();
                    return true;
                }
                mCurrX = event.getRawX();
                mCurrY = event.getRawY();
                long currTime = event.getEventTime();
                // A release within 150 ms and within 30 px of the down point is treated as a tap
                // and handed to the untouchable path.
                if ((currTime - mDownEvent.getEventTime() < MSG_CHECK_GESTURE_STUB_TOUCHABLE_TIMEOUT)
                        && !mIsGestureStarted) {
                    clearMessages();
                    float diffx = mCurrX - mDownEvent.getRawX();
                    float diffy = mCurrY - mDownEvent.getRawY();
                    if (!mIsGestureStarted && Math.abs(diffx) <= GESTURE_INJECT_AREA_SIZE && Math.abs(diffy) <= GESTURE_INJECT_AREA_SIZE) {
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_GESTURE_STUB_UNTOUCHABLE));
                        FLLog.d(TAG, "currTime - mDownTime < MSG_CHECK_GESTURE_STUB_TOUCHABLE_TIMEOUT updateViewLayout UnTouchable, diffX:" + diffx + " diffY:" + diffy);
                    }
                }

                FLLog.d(TAG, "ACTION_UP: mIsGestureStarted: " + mIsGestureStarted + " mIsGestureAnimationEnabled: " + mIsGestureAnimationEnabled);
                if (mIsGestureStarted && mIsGestureAnimationEnabled) {
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_RESET_ANIMATING_STATUS), MSG_RESET_ANIMATING_STATUS_TIMEOUT);
                }
                // Cleared before the UP is forwarded to the controller, which may then call
                // onSwipeStop or onSwipeStopDirect.
                mIsGestureStarted = false;
                break;
            default:
                break;
        }
        if (mGesturesBackController != null && !mPendingResetStatus) {
            mGesturesBackController.onPointerEvent(event, this);
        } else {
            FLLog.d(TAG, "onTouchEvent, mPendingResetStatus=" + mPendingResetStatus);
            // While a reset is pending, the controller never sees the UP, so the back callback is
            // cancelled here.
            if (mCurrAction == MotionEvent.ACTION_CANCEL || mCurrAction == MotionEvent.ACTION_UP) {
                onBackCancelled();
            }
            return false;
        }
        return true;
    }

    /**
     * The controller is created in the constructor, so it is non-null here.
     */
    public void enableGestureBackAnimation(boolean enable) {
        mIsGestureAnimationEnabled = enable;
        mGesturesBackController.enableGestureBackAnimation(enable);
        FLLog.d(TAG, "enableGestureBackAnimation enable:" + enable);
    }

    /**
     * Creates and adds a new arrow view on each call; any previous one must be removed first, as
     * onConfigurationChanged does.
     */
    public void setGestureStubPosition(int edgePos) {
        mGestureStubPos = edgePos;
        mGestureBackArrowView = new GestureBackArrowView(mContext, mGestureStubPos);
        addView(mGestureBackArrowView);
        Point realSize = new Point();
        mDisplay = mWindowManager.getDefaultDisplay();
        mDisplay.getRealSize(realSize);
    }

    public void adaptAndRender() {
        resetRenderProperty("adaptAndRender");
    }

    /**
     * Any display change re-checks the rotation; additions and removals are ignored.
     */
    private class StubViewDisplayListener implements DisplayManager.DisplayListener {

        @Override
        public void onDisplayChanged(int displayId) {
            FLLog.d(TAG, "onDisplayChanged");
            adaptRotation(true);
        }

        @Override
        public void onDisplayAdded(int displayId) {
            // do nothing
        }

        @Override
        public void onDisplayRemoved(int displayId) {
            // do nothing
        }
    }

    private void clearMessages() {
        mHandler.removeMessages(MSG_CHECK_GESTURE_STUB_TOUCHABLE);
        mHandler.removeMessages(MSG_SET_GESTURE_STUB_UNTOUCHABLE);
    }

    private void injectKeyEvent(int keyCode) {
        injectKeyEvent(keyCode, true);
    }

    /**
     * With linear gesture haptics, plays the hand-up effect and marks feedback done; otherwise
     * plays the inject-key feedback. Back navigation info saved by onBackStart means the app's
     * callback is invoked instead of a key being sent.
     */
    private void injectKeyEvent(int keyCode, boolean doFeedBack) {
        FLLog.d(TAG, "injectKeyEvent keyCode:" + keyCode);

        if (doFeedBack) {
            if (HapticFeedbackCompat.getInstance().isSupportEffectGestureBackLinear()) {
                HapticFeedbackCompat.getInstance().performGestureBackHandUp();
                mGestureBackArrowView.setArrowFeedBackDone(true);
            } else {
                HapticFeedbackCompat.getInstance().performInjectKeyEvent(this);
            }
        }

        if (mOnBackInvokedCallbackImpl != null && mOnBackInvokedCallbackImpl.getBackNavigationInfo() != null) {
            onBackInvoke();
        } else {
            // Builds a down/up pair with the same timestamp from the virtual keyboard, flagged as
            // system, tags it with this view's display, and injects it through InputManager by
            // reflection. Exceptions are only printed.
            long downTime = SystemClock.uptimeMillis();
            long eventTime = downTime;
            KeyEvent downEvent = new KeyEvent(downTime, eventTime, KeyEvent.ACTION_DOWN, keyCode, 0,
                    0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
                    KeyEvent.FLAG_FROM_SYSTEM,
                    InputDevice.SOURCE_KEYBOARD);
            KeyEvent upEvent = new KeyEvent(downTime, eventTime, KeyEvent.ACTION_UP, keyCode, 0,
                    0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
                    KeyEvent.FLAG_FROM_SYSTEM,
                    InputDevice.SOURCE_KEYBOARD);
            InputEventCompat.setDisplayId(downEvent, getDisplay().getDisplayId());
            InputEventCompat.setDisplayId(upEvent, getDisplay().getDisplayId());
            try {
                Class<?> cls = Class.forName("android.hardware.input.InputManager");
                Method getInstanceMethod = cls.getDeclaredMethod("getInstance");
                Object obj = getInstanceMethod.invoke(null);
                Method injectInputEventMethod = obj.getClass().getMethod("injectInputEvent", InputEvent.class, int.class);
                injectInputEventMethod.invoke(obj, downEvent, 0);
                injectInputEventMethod.invoke(obj, upEvent, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void injectMotionEvent(int action) {
    }

    /**
     * Uses the default Handler constructor, so messages run on the looper of the thread that built
     * the view.
     */
    private class GestureHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Snapshot of the down event for the stationary-touch check.
            MotionEvent downEvent = mDownEvent;
            switch (msg.what) {
                // Skipped once a swipe has started. The stub is hidden, the back callback and
                // controller are reset, and for 500 ms touch events are not forwarded.
                case MSG_SET_GESTURE_STUB_UNTOUCHABLE:
                    if (mIsGestureStarted) {
                        break;
                    }
                    FLLog.d(TAG, "handleMessage MSG_SET_GESTURE_STUB_UNTOUCHABLE");
                    setKeepHidden(true);
                    onBackCancelled();
                    if (mGesturesBackController != null) {
                        mGesturesBackController.reset();
                    }
                    sendMessageDelayed(obtainMessage(MSG_INJECT_TOUCH), MSG_INJECT_TOUCH_DELAY);
                    mPendingResetStatus = true;
                    sendMessageDelayed(obtainMessage(MSG_RESET_GESTURE_STUB_TOUCHABLE), MSG_RESET_GESTURE_STUB_TOUCHABLE_TIMEOUT);

                    break;
                // Shows the stub again; if the window is still expanded and no animation is
                // running, it is shrunk back to the strip.
                case MSG_RESET_GESTURE_STUB_TOUCHABLE:
                    mPendingResetStatus = false;
                    setKeepHidden(false);
                    if (mNeedRender && !mAnimating) {
                        resetRenderProperty("MSG_RESET_GESTURE_STUB_TOUCHABLE");
                    }
                    FLLog.d(TAG,"handleMessage MSG_RESET_GESTURE_STUB_TOUCHABLE");
                    break;
                // Runs 150 ms after a down. If no swipe has started and the pointer is still
                // within 30 px, the touch is treated as a hold and passed through; any queued
                // untouchable message is replaced.
                case MSG_CHECK_GESTURE_STUB_TOUCHABLE:
                    if (downEvent == null || mIsGestureStarted) {
                        break;
                    }
                    float diffx = mCurrX - downEvent.getRawX();
                    float diffy = mCurrY - downEvent.getRawY();
                    FLLog.d(TAG, "handleMessage MSG_CHECK_GESTURE_STUB_TOUCHABLE diffX: " + diffx + " diffY: " + diffy
                            + " mDownX: " + downEvent.getRawX() + " mDownY: " + downEvent.getRawY());

                    // pointer has barely moved since the down event
                    if (Math.abs(diffx) <= GESTURE_INJECT_AREA_SIZE
                        && Math.abs(diffy) <= GESTURE_INJECT_AREA_SIZE) {
                        mHandler.removeMessages(MSG_SET_GESTURE_STUB_UNTOUCHABLE);
                        Message updateViewMsg = mHandler.obtainMessage(MSG_SET_GESTURE_STUB_UNTOUCHABLE);
                        mHandler.sendMessage(updateViewMsg);
                    }
                    break;
                // Reached from onAnimationEnd, from the delayed post in onSwipeStop and from
                // ACTION_UP. Running it again repeats the same reset.
                case MSG_RESET_ANIMATING_STATUS:
                    mAnimating = false;
                    mGestureBackArrowView.setVisibility(View.GONE);
                    mGestureBackArrowView.reset();
                    resetRenderProperty("MSG_RESET_ANIMATING_STATUS");
                    FLLog.d(TAG, "reset animating status");
                    break;
                case MSG_HIDE_GESTURE_STUB:
                    hideGestureStub();
                    break;
                case MSG_INJECT_TOUCH:
                    if (mCurrAction != MotionEvent.ACTION_MOVE && mCurrAction != MotionEvent.ACTION_DOWN) {
                        injectMotionEvent(MotionEvent.ACTION_DOWN);
                        injectMotionEvent(MotionEvent.ACTION_UP);
                    } else {
                        injectMotionEvent(MotionEvent.ACTION_DOWN);
                    }

                    // Drops the down event so a later UP for this touch takes the no-down cancel
                    // path.
                    if (mDownEvent != null) {
                        mDownEvent.recycle();
                        mDownEvent = null;
                    }
                    break;
                case MSG_DELAY_UPDATE_ARROW:
                    // The back state is set only if the swipe is still in progress when the
                    // message runs.
                    if (!mIsGestureStarted) {
                        break;
                    }
                    mGestureBackArrowView.setReadyFinish(GestureBackArrowView.ReadyState.READY_STATE_BACK);
                    break;
            }
        }
    }

    /**
     * mRotation is updated before rotateGesture, so the nested getGestureStubWindowParam call to
     * this method finds no change and stops.
     */
    private void adaptRotation(boolean fromDisplayListener) {
        int rotation = FlipApplication.getInstance().getBroadcastManager().getRotation();
        FLLog.w(TAG, "adaptRotation   currentRotation=" + rotation + "   mRotation=" + mRotation);
        if (rotation != mRotation) {
            mRotation = rotation;
            rotateGesture();
        }
    }

    /**
     * Applies a rotation request recorded by the settings observer, then clears it so it is
     * applied once.
     */
    private void adaptNotchHidden() {
        if (mNeedAdaptRotation) {
            rotateGesture();
        }
        mNeedAdaptRotation = false;
    }

    /**
     * Resizes with the default size, which recomputes the edge widths and, when attached, the
     * strip height for the new rotation; then re-requests insets for the touchable region.
     */
    private void rotateGesture() {
        setSize(mGestureStubDefaultSize);
        FLLog.d(TAG, "rotateGesture---requestApplyInsets");
        requestApplyInsets();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * The started flag is set even without an implementation, so later progress, cancel and invoke
     * calls follow the same pairing.
     */
    public void onBackStart(float touchX, float touchY, float progress, float velocityX, float velocityY, int swipeEdge, Object departingAnimationTarget) {
        FLLog.d(TAG, "onBackStart: mBackInvokeCallbackStarted=" + mBackInvokeCallbackStarted + "  mOnBackInvokedCallbackImpl= " + mOnBackInvokedCallbackImpl);
        if (!mBackInvokeCallbackStarted && mOnBackInvokedCallbackImpl != null) {
            mOnBackInvokedCallbackImpl.onBackStart(touchX, touchY, progress, velocityX, velocityY, swipeEdge, departingAnimationTarget);
        }
        mBackInvokeCallbackStarted = true;
    }

    public void onBackProgressed(float touchX, float touchY, float progress, float velocityX, float velocityY, int swipeEdge, Object departingAnimationTarget) {
        if (mBackInvokeCallbackStarted && mOnBackInvokedCallbackImpl != null) {
            mOnBackInvokedCallbackImpl.onBackProgressed(touchX, touchY, progress, velocityX, velocityY, swipeEdge, departingAnimationTarget);
        }
    }

    /**
     * Always clears the started flag, so the next gesture's onBackStart is forwarded again.
     */
    public void onBackCancelled() {
        FLLog.d(TAG, "onBackCancelled: mBackInvokeCallbackStarted=" + mBackInvokeCallbackStarted + "  mOnBackInvokedCallbackImpl= " + mOnBackInvokedCallbackImpl);
        if (mBackInvokeCallbackStarted && mOnBackInvokedCallbackImpl != null) {
            mOnBackInvokedCallbackImpl.onBackCancelled();
        }
        mBackInvokeCallbackStarted = false;
    }

    /**
     * Clears the started flag like onBackCancelled, ending the pairing for this gesture.
     */
    public void onBackInvoke() {
        FLLog.d(TAG, "onBackInvoke: mBackInvokeCallbackStarted=" + mBackInvokeCallbackStarted + "  mOnBackInvokedCallbackImpl= " + mOnBackInvokedCallbackImpl);
        if (mBackInvokeCallbackStarted && mOnBackInvokedCallbackImpl != null) {
            mOnBackInvokedCallbackImpl.onBackInvoke();
        }
        mBackInvokeCallbackStarted = false;
    }

    /**
     * Fetches back navigation info on start and calls its started method with no arguments;
     * progress is ignored. Cancel and invoke each clear the info, so one info object serves only
     * one gesture. injectKeyEvent checks getBackNavigationInfo to choose between the callback and
     * a key event.
     */
    static class OnBackInvokedCallbackImplT implements OnBackInvokedCallbackInterface {
        static String sMethodNameOnBackCancelled = "onBackCancelled";
        static String sMethodNameOnBackInvoked = "onBackInvoked";
        static String sMethodNameOnBackProgressed = "onBackProgressed";
        static String sMethodNameOnBackStarted = "onBackStarted";
        protected Object mBackNavigationInfo;

        @Override
        public void onBackStart(float touchX, float touchY, float progress, float velocityX,
                float velocityY, int swipeEdge, Object departingAnimationTarget) {
            mBackNavigationInfo = ActivityManagerWrapper.getBackNavigationInfo(new Class[]{boolean.class}, true);
            if (mBackNavigationInfo != null) {
                ActivityManagerWrapper.invokeOnBackInvokedCallbackMethod(mBackNavigationInfo, sMethodNameOnBackStarted, null);
            }
        }

        @Override
        public void onBackProgressed(float touchX, float touchY, float progress, float velocityX,
                float velocityY, int swipeEdge, Object departingAnimationTarget) {

        }

        @Override
        public void onBackCancelled() {
            if (mBackNavigationInfo != null) {
                ActivityManagerWrapper.invokeOnBackInvokedCallbackMethod(mBackNavigationInfo, sMethodNameOnBackCancelled, null);
                mBackNavigationInfo = null;
            }
        }

        @Override
        public void onBackInvoke() {
            if (mBackNavigationInfo != null) {
                ActivityManagerWrapper.invokeOnBackInvokedCallbackMethod(mBackNavigationInfo, sMethodNameOnBackInvoked, null);
                mBackNavigationInfo = null;
            }
        }

        @Override
        public Object getBackNavigationInfo() {
            return mBackNavigationInfo;
        }
    }

    /**
     * Variant the constructor uses. It requests the info with a RemoteCallback and
     * BackAnimationAdapter signature, passing nulls, and passes a BackMotionEvent built from the
     * touch data to both started and progressed.
     */
    static class OnBackInvokedCallbackImplU extends OnBackInvokedCallbackImplT {

        @Override
        public void onBackStart(float touchX, float touchY, float progress, float velocityX,
                float velocityY, int swipeEdge, Object departingAnimationTarget) {
            mBackNavigationInfo = ActivityManagerWrapper.getBackNavigationInfo(
                    new Class[]{ReflectUtils.getClass("android.os.RemoteCallback"),
                            ReflectUtils.getClass("android.window.BackAnimationAdapter")}, null, null);
            if (mBackNavigationInfo != null) {
                ActivityManagerWrapper.invokeOnBackInvokedCallbackMethod(mBackNavigationInfo,
                        sMethodNameOnBackStarted, new Class[]{BackMotionEventProvider.getBackMotionEventClass()},
                        BackMotionEventProvider.getInstance(touchX, touchY, progress, velocityX,
                                velocityY, swipeEdge, departingAnimationTarget));
            }
        }

        @Override
        public void onBackProgressed(float touchX, float touchY, float progress, float velocityX,
                float velocityY, int swipeEdge, Object departingAnimationTarget) {
            if (mBackNavigationInfo != null) {
                ActivityManagerWrapper.invokeOnBackInvokedCallbackMethod(mBackNavigationInfo,
                        sMethodNameOnBackProgressed, new Class[]{BackMotionEventProvider.getBackMotionEventClass()},
                        BackMotionEventProvider.getInstance(touchX, touchY, progress, velocityX,
                                velocityY, swipeEdge, departingAnimationTarget));
            }
        }
    }
}

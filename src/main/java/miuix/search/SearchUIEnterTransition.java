/*
 * Animates the entrance of a search screen from a search icon on the previous screen, as a fade-in
 * transition driven by Folme. The constructor records the icon's layout rect and window position
 * before the scene changes, and the capture methods record bounds and positions for each target
 * view. onAppear then sends the end view to a slide-and-fade and the search container to an icon
 * move plus a horizontal stretch of its bounds. All other views get the plain fade. Bounds are
 * animated through ViewBounds and four int properties that write left, top, right and bottom
 * directly on a view. The four anim configs are static and are reconfigured by every instance's
 * constructor.
 */
package miuix.search;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.lang.ref.WeakReference;

import miuix.animation.Folme;
import miuix.animation.base.AnimConfig;
import miuix.animation.controller.AnimState;
import miuix.animation.listener.TransitionListener;
import miuix.animation.property.IIntValueProperty;
import miuix.animation.property.ViewProperty;
import miuix.animation.utils.EaseManager;
import miuix.internal.util.ViewUtils;
import miuix.transition.Fade;
import miuix.transition.MiuixTransition;
import miuix.transition.TransitionValues;

public final class SearchUIEnterTransition extends Fade {

    private static final String TAG = "SearchUiTransition";

    /**
     * Keys for the values captured per view; the tag entry is true for start values and false for
     * end values.
     */
    private static final String PROPNAME_BOUNDS = "android:transition:bounds";
    private static final String PROPNAME_TAG = "android:transition:tag";
    private static final String PROPNAME_WINDOW_X = "android:transition:windowX";
    private static final String PROPNAME_WINDOW_Y = "android:transition:windowY";
    private static final String PROPNAME_X = "android:transition:x";
    private static final String PROPNAME_Y = "android:transition:y";

    /**
     * Static, so every instance shares and reconfigures the same configs, and listeners added to
     * the icon config stay there until removed.
     */
    private static final AnimConfig ANIMCONFIG_CANCEL_BTN = new AnimConfig();
    private static final AnimConfig ANIMCONFIG_SEARCH_INPUT = new AnimConfig();
    private static final AnimConfig ANIMCONFIG_SEARCH_ICON = new AnimConfig();
    private static final AnimConfig ANIMCONFIG_SEARCH_BG = new AnimConfig();

    /**
     * Window coordinates of the original icon, taken in the constructor before the search screen
     * is laid out.
     */
    private final int mSearchIconStartX;
    private final int mSearchIconStartY;

    /**
     * Scratch buffer reused by each getLocationInWindow call; its contents are only valid until
     * the next call.
     */
    private int[] mTempLocation = new int[2];
    /**
     * Layout rect of the original icon relative to its own parent. It is the start of both the
     * icon animation and the container animation.
     */
    private final Rect mStartRect;
    private final View mSearchIcon;

    private final LeftProperty mLeftProperty = new LeftProperty();
    private final TopProperty mTopProperty = new TopProperty();
    private final RightProperty mRightProperty = new RightProperty();
    private final BottomProperty mBottomProperty = new BottomProperty();

    /**
     * Must be built while the original icon is still laid out in its start place, since its rect
     * and window location are read here and never refreshed.
     */
    public SearchUIEnterTransition(View searchIcon) {
        // fade in
        super(1);

        mStartRect = new Rect(searchIcon.getLeft(), searchIcon.getTop(),
                searchIcon.getRight(), searchIcon.getBottom());

        mSearchIcon = searchIcon;
        mSearchIcon.getLocationInWindow(mTempLocation);
        mSearchIconStartX = mTempLocation[0];
        mSearchIconStartY = mTempLocation[1];
        initAnimConfig();
    }

    @Override
    public void captureStartValues(TransitionValues transitionValues) {
        super.captureStartValues(transitionValues);
        captureValues(transitionValues);
        // Marks these values as the start state, since start and end values share every other key.
        transitionValues.values.put(PROPNAME_TAG, true);
    }

    @Override
    public void captureEndValues(TransitionValues transitionValues) {
        super.captureEndValues(transitionValues);
        captureValues(transitionValues);
        transitionValues.values.put(PROPNAME_TAG, false);
    }

    @Override
    public void captureValues(TransitionValues transitionValues) {
        super.captureValues(transitionValues);
        View view = transitionValues.view;
        // Stores the layout bounds relative to the parent, the translated x and y, and the
        // position in the window.
        transitionValues.values.put(PROPNAME_BOUNDS, new Rect(view.getLeft(), view.getTop(),
                view.getRight(), view.getBottom()));
        transitionValues.values.put(PROPNAME_X, view.getX());
        transitionValues.values.put(PROPNAME_Y, view.getY());
        view.getLocationInWindow(mTempLocation);
        transitionValues.values.put(PROPNAME_WINDOW_X, mTempLocation[0]);
        transitionValues.values.put(PROPNAME_WINDOW_Y, mTempLocation[1]);
    }

    @Override
    public void onAppear(ViewGroup sceneRoot, View view, TransitionValues startValues, TransitionValues endValues) {

        // Dispatch is by view id, matching the targets the fragment adds; views with any other id
        // get the inherited fade.
        if (view.getId() == R.id.endView) {
            createEndViewAnimator(sceneRoot, startValues, endValues);
        } else if (view.getId() == R.id.search_container) {
            createSearchInputAnimator(sceneRoot, startValues, endValues);
        } else {
            super.onAppear(sceneRoot, view, startValues, endValues);
        }

    }

    private void createEndViewAnimator(ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues) {
        if (endValues != null) {
            View view = endValues.view;
            // Slides in from 50 pixels right of its final x while fading in; for example, a final
            // x of 900 starts at 950.
            float startX = view.getX() + 50;
            float endX = view.getX();

            AnimState startState = new AnimState().add(ViewProperty.X, startX).add(ViewProperty.ALPHA, 0.0);
            // Applied at once, so the view already sits offset and transparent before the runner
            // animates it.
            Folme.useAt(view).state().setTo(startState);

            AnimState endState = new AnimState().add(ViewProperty.X, endX).add(ViewProperty.ALPHA, 1.0);
            MiuixTransition.TransitionRunner runner =
                    new MiuixTransition.TransitionRunner(view, startState, endState, ANIMCONFIG_CANCEL_BTN);
            addTransitionRunner(runner);
        }
    }

    private void createSearchInputAnimator(ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues) {
        // The icon inside the container is animated first, then the container's own bounds.
        View searchInput = endValues.view;

        // create animator for search icon.
        View icon = searchInput.findViewById(R.id.icon);
        createSearchIconAnimator(sceneRoot, icon, endValues);

        // create animator for search input views.
        createSearchInputAnimator(sceneRoot, searchInput, endValues);
    }

    private void createSearchInputAnimator(ViewGroup sceneRoot, View searchInput, TransitionValues endValues) {
        // transit left / right position.
        Rect endBound = (Rect) endValues.values.get(PROPNAME_BOUNDS);
        int startLeftPos = mStartRect.left;
        int startRightPos = mStartRect.right;
        int endLeftPos = endBound.left;
        int endRightPos = endBound.right;

        AnimState startState = new AnimState()
                .add(mLeftProperty, startLeftPos, 4L)
                .add(mRightProperty, startRightPos, 4L);
        ViewBounds viewBounds = new ViewBounds(searchInput);
        // The start state is set before the runner is added, so the container is drawn at the
        // icon's span from the first frame.
        Folme.useValue(viewBounds).setTo(startState);

        AnimState endState = new AnimState()
                .add(mLeftProperty, endLeftPos, 4L)
                .add(mRightProperty, endRightPos, 4L);
        MiuixTransition.TransitionRunner runner =
                new MiuixTransition.TransitionRunner(viewBounds, startState, endState, ANIMCONFIG_SEARCH_INPUT);
        addTransitionRunner(runner);
    }

    private void createSearchIconAnimator(ViewGroup sceneRoot, View searchIcon, TransitionValues endValues) {

        // hide search icon.
        searchIcon.setVisibility(View.INVISIBLE);

        // get window start / end X,Y positions.
        sceneRoot.getLocationInWindow(mTempLocation);
        // Both positions are made relative to sceneRoot. For example, an original icon at window x
        // 100 and a new icon at window x 40, with sceneRoot at x 0, give offsetX -60.
        int searchIconStartX = mSearchIconStartX - mTempLocation[0];
        int searchIconStartY = mSearchIconStartY - mTempLocation[1];
        int[] location = new int[2];
        searchIcon.getLocationInWindow(location);
        int searchIconEndX = location[0] - mTempLocation[0];
        int searchIconEndY = location[1] - mTempLocation[1];

        // get start / end width, height.
        int widthStart = mStartRect.width();
        int widthEnd = searchIcon.getWidth();
        int heightStart = mStartRect.height();
        int heightEnd = searchIcon.getHeight();

        int offsetX = searchIconEndX - searchIconStartX;
        int offsetY = searchIconEndY - searchIconStartY;
        // With no move and no size change nothing is animated, and the new icon is shown at once.
        if (searchIconStartX == searchIconEndX && searchIconStartY == searchIconEndY) {
            if (widthStart == widthEnd && heightStart == heightEnd) {
                searchIcon.setVisibility(View.VISIBLE);
                return;
            }
        }

        // add the original searchIcon to sceneRoot's overlay.
        sceneRoot.getOverlay().clear();
        sceneRoot.getOverlay().add(mSearchIcon);

        // get insets.
        Insets insets;
        // Without root window insets, no inset offset is added.
        WindowInsetsCompat windowInsets = ViewCompat.getRootWindowInsets(searchIcon);
        if (windowInsets != null) {
            insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        } else {
            insets = Insets.NONE;
        }

        // calculate start / end views bound properties.
        int boundLeftStart = mStartRect.left + insets.left;
        int boundTopStart = mStartRect.top + insets.top;
        int boundRightStart = boundLeftStart + widthStart;
        int boundBottomStart = boundTopStart + heightStart;
        int boundLeftEnd = mStartRect.left + offsetX + insets.left;
        int boundTopEnd = mStartRect.top + offsetY + insets.top;
        int boundRightEnd = boundLeftEnd + widthEnd;
        int boundBottomEnd = boundTopEnd + heightEnd;

        // create start state / end state.
        AnimState startState = new AnimState()
                .add(mLeftProperty, boundLeftStart, 4L)
                .add(mTopProperty, boundTopStart, 4L)
                .add(mRightProperty, boundRightStart, 4L)
                .add(mBottomProperty, boundBottomStart, 4L);
        AnimState endState = new AnimState()
                .add(mLeftProperty, boundLeftEnd, 4L)
                .add(mTopProperty, boundTopEnd, 4L)
                .add(mRightProperty, boundRightEnd, 4L)
                .add(mBottomProperty, boundBottomEnd, 4L);

        // when complete or cancel, the original searchIcon should be removed from sceneRoot's overlay.
        AnimConfig config = ANIMCONFIG_SEARCH_ICON;
        // Each listener unregisters itself on its first completion or cancel; the config is static
        // and would otherwise keep it for later transitions.
        config.addListeners(new TransitionListener() {
            @Override
            public void onComplete(Object toTag) {
                searchIcon.setVisibility(View.VISIBLE);
                sceneRoot.getOverlay().remove(mSearchIcon);
                ANIMCONFIG_SEARCH_ICON.removeListeners(this);
            }

            @Override
            public void onCancel(Object toTag) {
                searchIcon.setVisibility(View.VISIBLE);
                sceneRoot.getOverlay().remove(mSearchIcon);
                ANIMCONFIG_SEARCH_ICON.removeListeners(this);
            }
        });

        // ViewBounds wraps the overlay copy of the icon. setTo places it at the start bounds
        // before fromTo animates all four edges.
        Object toTag = new ViewBounds(mSearchIcon);
        Folme.useValue(toTag).setTo(startState);
        Folme.useValue(toTag).fromTo(startState, endState, config);
        // Alpha is set to 0.4 at once, then animated to 1 with the icon config.
        AnimState to = new AnimState().add(ViewProperty.ALPHA, 1f);
        AnimState from = new AnimState().add(ViewProperty.ALPHA, 0.4f);
        Folme.useAt(mSearchIcon).state().setTo(from);
        // Uses the same config as the bounds animation, so the listener added above is registered
        // for this alpha animation too.
        Folme.useAt(mSearchIcon).state().to(to, config);
    }

    private void initAnimConfig() {
        // style -2 with damping / response parameters
        EaseManager.EaseStyle easeStyle = EaseManager.getStyle(-2,
                0.95f, 0.35f);
        // Both styles share the first two arguments and differ only in the last one. This variant
        // drives the cancel button's alpha, the search input's four bound properties and the
        // inherited fade.
        EaseManager.EaseStyle easeSpecial = EaseManager.getStyle(-2,
                0.95f, 0.2f);

        ANIMCONFIG_SEARCH_BG.setEase(easeSpecial);
        ANIMCONFIG_CANCEL_BTN.setEase(easeStyle);
        ANIMCONFIG_CANCEL_BTN.setSpecial(ViewProperty.ALPHA, easeSpecial, 100L);
        ANIMCONFIG_SEARCH_INPUT.setEase(easeStyle);
        ANIMCONFIG_SEARCH_INPUT.setSpecial(mLeftProperty, easeSpecial)
                .setSpecial(mTopProperty, easeSpecial)
                .setSpecial(mRightProperty, easeSpecial)
                .setSpecial(mBottomProperty, easeSpecial);

        ANIMCONFIG_SEARCH_ICON.setEase(easeStyle);

        // ANIMCONFIG_SEARCH_BG becomes the config of the inherited fade, which covers the views
        // that onAppear does not handle itself.
        setAnimConfig(ANIMCONFIG_SEARCH_BG);
        ANIMCONFIG_SEARCH_BG.enableStartImmediately(true);
        ANIMCONFIG_CANCEL_BTN.enableStartImmediately(true);
        ANIMCONFIG_SEARCH_INPUT.enableStartImmediately(true);
        ANIMCONFIG_SEARCH_ICON.enableStartImmediately(true);
    }

    /**
     * A Folme property that reads and writes ViewBounds.left as an int. Its View-based float
     * accessors are empty and return 0, so it only acts on ViewBounds objects; the top, right and
     * bottom properties below follow the same pattern.
     */
    protected static class LeftProperty extends ViewProperty implements IIntValueProperty<ViewBounds> {
        public LeftProperty() {
            super("left");
        }

        @Override
        public void setIntValue(ViewBounds object, int value) {
            object.setLeft(value);
        }

        @Override
        public int getIntValue(ViewBounds object) {
            return object.getLeft();
        }

        @Override
        public void setValue(android.view.View object, float value) {
        }

        @Override
        public float getValue(android.view.View object) {
            return 0;
        }
    }

    protected static class TopProperty extends ViewProperty implements IIntValueProperty<ViewBounds> {
        public TopProperty() {
            super("top");
        }

        @Override
        public void setIntValue(ViewBounds object, int value) {
            object.setTop(value);
        }

        @Override
        public int getIntValue(ViewBounds object) {
            return object.getTop();
        }

        @Override
        public void setValue(android.view.View object, float value) {
        }

        @Override
        public float getValue(android.view.View object) {
            return 0;
        }
    }

    protected static class RightProperty extends ViewProperty implements IIntValueProperty<ViewBounds> {
        public RightProperty() {
            super("right");
        }

        @Override
        public void setIntValue(ViewBounds object, int value) {
            object.setRight(value);
        }

        @Override
        public int getIntValue(ViewBounds object) {
            return object.getRight();
        }

        @Override
        public void setValue(android.view.View object, float value) {
        }

        @Override
        public float getValue(android.view.View object) {
            return 0;
        }
    }

    protected static class BottomProperty extends ViewProperty implements IIntValueProperty<ViewBounds> {
        public BottomProperty() {
            super("bottom");
        }

        @Override
        public void setIntValue(ViewBounds object, int value) {
            object.setBottom(value);
        }

        @Override
        public int getIntValue(ViewBounds object) {
            return object.getBottom();
        }

        @Override
        public void setValue(android.view.View object, float value) {
        }

        @Override
        public float getValue(android.view.View object) {
            return 0;
        }
    }

    /**
     * Settable left / top / right / bottom of a view; -1 keeps the view's current value.
     */
    protected static class ViewBounds {
        int left = -1;
        int top = -1;
        int right = -1;
        int bottom = -1;

        /**
         * Held weakly, so once the view is collected every setter only updates its field.
         */
        private WeakReference<View> mView;

        ViewBounds(View view) {
            mView = new WeakReference<View>(view);
        }

        /**
         * Each setter stores its own field and then pushes all four edges at once, so animating
         * left alone still re-applies the resolved top, right and bottom.
         */
        public void setLeft(int left) {
            this.left = left;
            setLeftTopRightBottom();
        }

        int getLeft() {
            return left;
        }

        public void setTop(int top) {
            this.top = top;
            setLeftTopRightBottom();
        }

        int getTop() {
            return top;
        }

        public void setRight(int right) {
            this.right = right;
            setLeftTopRightBottom();
        }

        int getRight() {
            return right;
        }

        public void setBottom(int bottom) {
            this.bottom = bottom;
            setLeftTopRightBottom();
        }

        int getBottom() {
            return bottom;
        }

        /**
         * Resolves each -1 edge to the view's current layout value. For example, left 40 with the
         * rest at -1, on a view at 0,0,100,50, applies 40,0,100,50.
         */
        private void setLeftTopRightBottom() {
            View view = mView.get();
            if (view != null) {
                int l = (left == -1) ? view.getLeft() : left;
                int t = (top == -1) ? view.getTop() : top;
                int r = (right == -1) ? view.getRight() : right;
                int b = (bottom == -1) ? view.getBottom() : bottom;
                ViewUtils.setLeftTopRightBottom(view, l, t, r, b);
            }
        }
    }
}

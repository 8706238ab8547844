/*
 * Hosts a search screen made of an input field, a back button, an end view and a container. The
 * container swaps between a recommendation child fragment and a result child fragment, both
 * supplied by subclasses. Text changes drive the swap: empty text shows recommendations. In
 * MODEL_BACK mode, non-empty text shows results and forwards each edit to them. In
 * MODEL_BACK_SEARCH mode, results appear only when a search is triggered from the end view or the
 * keyboard action. The mode is fixed once in onCreate, the child fragments are created lazily and
 * found again by tag after a state restore, and the input listeners are attached only once the
 * view's saved state is restored.
 */
package miuix.search;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import miuix.internal.util.ViewUtils;
import miuix.transition.MiuixTransition;
import miuix.view.HapticCompat;
import miuix.view.HapticFeedbackConstants;

public abstract class SearchFragment extends Fragment {

    /**
     * Selects how input reaches the result fragment: MODEL_BACK forwards every edit live, while
     * MODEL_BACK_SEARCH waits for an explicit search and also shows and enables the end view.
     */
    public enum ModelType {
        MODEL_BACK,
        MODEL_BACK_SEARCH
    }
    /**
     * Tags used in onCreate to find the child fragments again after the FragmentManager restores
     * them.
     */
    private static final String TAG_RECOMMENDATION = "miuix:search:recommendation";
    private static final String TAG_RESULT = "miuix:search:result";

    private ModelType mModel;
    private EditText mInput;
    private View mEndView;
    private View mBack;
    private ViewGroup mSearchContainer;
    private Fragment mRecommendation;
    private ResultFragment mResult;
    /**
     * Set by onInputUpdate just before it calls setText, so the afterTextChanged call that setText
     * makes synchronously can report the text as coming from history.
     */
    private boolean mInputFromHistory;

    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text, for example after the user clears the field, returns to recommendations
            // and disables the end view in both modes.
            if (s.length() == 0) {
                setEndViewEnabled(false);
                ensureRecommendationFragment();
                // An asynchronous commit is enough here because nothing is called on the
                // recommendation fragment afterwards.
                getChildFragmentManager().beginTransaction().
                        replace(R.id.container, mRecommendation, TAG_RECOMMENDATION).
                        commitAllowingStateLoss();
            } else {
                setEndViewEnabled(true);
                // In MODEL_BACK_SEARCH typing only enables the end view; results wait for
                // doSearchEvent.
                if (mModel == ModelType.MODEL_BACK) {
                    ensureResultFragment();
                    // commitNow attaches the result fragment before onInputUpdate is called on it.
                    getChildFragmentManager().beginTransaction().
                            replace(R.id.container, mResult, TAG_RESULT).
                            commitNowAllowingStateLoss();
                    mResult.onInputUpdate(s, mInputFromHistory);
                }
            }
            // Reset after every change, so only the single edit made by onInputUpdate is marked as
            // from history.
            mInputFromHistory = false;
        }

    };

    private View.OnClickListener mSearchListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            doSearchEvent();
        }

    };

    private View.OnClickListener mBackListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onBack();
            HapticCompat.performHapticFeedback(v, HapticFeedbackConstants.MIUI_TAP_LIGHT);
        }

    };

    private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // mResult stays null until results were shown or restored, so an IME search before
            // that is ignored in this mode.
            if (mModel == ModelType.MODEL_BACK && actionId == EditorInfo.IME_ACTION_SEARCH
                    && mResult != null) {
                mResult.onActionSearch(v.getText());
            }
            // A soft keyboard action arrives with a null event, while a hardware Enter arrives as
            // a down and an up; only the down triggers, so the search runs once.
            if (mModel == ModelType.MODEL_BACK_SEARCH
                    && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
                doSearchEvent();
            }
            // Returning false lets the default editor action handling still run.
            return false;
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TypedValue typedValue = new TypedValue();
        // The host theme must define searchTheme, or this fails fast. Its style is layered onto
        // the context theme without forcing over attributes the theme already sets.
        if (getContext().getTheme().resolveAttribute(R.attr.searchTheme, typedValue, true)) {
            getContext().getTheme().applyStyle(typedValue.resourceId, false);
        } else {
            throw new IllegalStateException("no searchTheme found in the theme");
        }
        // The mode is read only here, so the value from onModelSelected holds for the fragment's
        // lifetime.
        mModel = onModelSelected();
        if (savedInstanceState != null) {
            // After a restore, the FragmentManager has already recreated the child fragments.
            // Either lookup can return null, for example when results were never shown, and the
            // ensure methods then create that fragment on demand.
            mRecommendation = getChildFragmentManager().
                    findFragmentByTag(TAG_RECOMMENDATION);
            mResult = (ResultFragment) getChildFragmentManager().
                    findFragmentByTag(TAG_RESULT);
        } else {
            ensureRecommendationFragment();
            getChildFragmentManager().beginTransaction().
                    add(R.id.container, mRecommendation, TAG_RECOMMENDATION).
                    commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSearchContainer = (ViewGroup) view.findViewById(R.id.search_container);
        mInput = (EditText) view.findViewById(android.R.id.input);
        mInput.setFocusable(true);
        mInput.requestFocus();
        mEndView = view.findViewById(R.id.endView);
        mEndView.setOnClickListener(mSearchListener);
        mBack = view.findViewById(R.id.back);
        mBack.setOnClickListener(mBackListener);
        // The return transition must be null or a MiuixTransition, or this cast throws. The three
        // views are added as its targets.
        MiuixTransition transition = (MiuixTransition) getReturnTransition();
        if (null != transition) {
            transition.addTarget(R.id.endView);
            transition.addTarget(R.id.search_container);
            transition.addTarget(R.id.container);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only MODEL_BACK_SEARCH shows the end view, so the container's end margin is recomputed
        // right after the visibility change.
        if ((mModel == ModelType.MODEL_BACK_SEARCH)) {
            mEndView.setVisibility(View.VISIBLE);
            setSearchContainerMargin(mSearchContainer.getContext());
        }
        // mInput is null between onDestroyView and the next onViewCreated. Null or empty text
        // disables the end view.
        Editable editable = mInput != null ? mInput.getText() : null;
        if (!TextUtils.isEmpty(editable)) {
            setEndViewEnabled(true);
        } else {
            setEndViewEnabled(false);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Attached after super restores the views' saved state, so restoring the field's text does
        // not fire the watcher. It is removed in onDestroyView, keeping one registration per view.
        mInput.addTextChangedListener(mTextWatcher);
        mInput.setOnEditorActionListener(mEditorActionListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mInput.removeTextChangedListener(mTextWatcher);
        mInput = null;
    }

    /**
     * Fills the field and moves the cursor to the end. setText runs the watcher synchronously
     * while mInputFromHistory is true; with null text the field empties and the selection step is
     * skipped.
     */
    void onInputUpdate(CharSequence text) {
        mInputFromHistory = true;
        mInput.setText(text);
        if (text != null) {
            mInput.setSelection(text.length());
        }
    }

    private void ensureRecommendationFragment() {
        if (mRecommendation == null) {
            mRecommendation = onCreateRecommendationView();
        }
    }

    private void ensureResultFragment() {
        if (mResult == null) {
            mResult = onCreateResultView();
        }
    }

    protected void onBack() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Sets the end-side margin (left in RTL, right in LTR) to the horizontal padding dimension
     * when the end view is GONE, and to 0 otherwise. For example, when called from onResume right
     * after the end view became VISIBLE, the margin becomes 0. The params are reassigned so the
     * change is laid out.
     */
    private void setSearchContainerMargin(Context context) {
        int margin = 0;
        boolean endViewGone = mEndView != null && mEndView.getVisibility() == View.GONE;
        ViewGroup.MarginLayoutParams params =
                (ViewGroup.MarginLayoutParams) mSearchContainer.getLayoutParams();
        if (endViewGone) {
            margin = context.getResources().getDimensionPixelSize(R.dimen.miuix_search_view_padding_horizontal);
        }
        if (ViewUtils.isLayoutRtl(mSearchContainer) && params.leftMargin != margin) {
            params.leftMargin = margin;
        } else if (!ViewUtils.isLayoutRtl(mSearchContainer) && params.rightMargin != margin) {
            params.rightMargin = margin;
        }
        mSearchContainer.setLayoutParams(params);
    }

    /**
     * Override to choose the mode; it is called once, from onCreate.
     */
    public ModelType onModelSelected() {
        return ModelType.MODEL_BACK;
    }

    /**
     * Called only while mRecommendation is null; the returned fragment is placed into
     * R.id.container under TAG_RECOMMENDATION.
     */
    protected abstract Fragment onCreateRecommendationView();

    protected abstract ResultFragment onCreateResultView();

    private void setEndViewEnabled(boolean enable) {
        boolean endVisible = mEndView != null && mEndView.getVisibility() == View.VISIBLE;
        // Does nothing in MODEL_BACK or while the end view is not visible, and skips the call when
        // the enabled state already matches.
        if (mModel == ModelType.MODEL_BACK_SEARCH && endVisible &&
                mEndView.isEnabled() != enable) {
            mEndView.setEnabled(enable);
        }
    }

    private void doSearchEvent() {
        // Blank text does nothing, so neither the result fragment nor the keyboard changes.
        String text = mInput != null ? mInput.getText().toString() : null;
        if (text != null && !TextUtils.isEmpty(text)) {
            ensureResultFragment();
            getChildFragmentManager().beginTransaction().
                    replace(R.id.container, mResult, TAG_RESULT).
                    commitNowAllowingStateLoss();
            mResult.onActionSearch(text);
            // The keyboard is hidden only after the search has been dispatched to the attached
            // result fragment.
            hideSoftIME(mInput);
        }
    }

    private void hideSoftIME(View view) {
        Context context = getContext();
        // Needs both a view, for its window token, and an attached context; otherwise it does
        // nothing.
        if (view != null && context != null) {
            InputMethodManager imm = ContextCompat.
                    getSystemService(context, InputMethodManager.class);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

}

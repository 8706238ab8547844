// Stand-in for the UI library's MiuiBlurUiHelper: keeps a widget's blur state (supported, enabled,
// applied) and reports changes to the widget. Blur is applied only while supported and enabled.
// The blur itself needs the vendor's window blur, which the stock framework lacks, so nothing
// is drawn.
package miuix.view;

import android.content.Context;
import android.view.View;

import miuix.core.util.MaterialConfig;

public class MiuiBlurUiHelper {
    private final BlurStateCallback mCallback;
    private boolean mSupportBlur;
    private boolean mEnableBlur;
    private boolean mApplyBlur;

    public MiuiBlurUiHelper(Context context, View view, boolean supportBlur, boolean enableBlur,
            BlurStateCallback callback) {
        mSupportBlur = supportBlur;
        mEnableBlur = enableBlur;
        mCallback = callback;
    }

    public void setSupportBlur(boolean support) {
        mSupportBlur = support;
        if (!support) {
            setEnableBlur(false);
        }
    }

    public boolean isSupportBlur() {
        return mSupportBlur;
    }

    public void setEnableBlur(boolean enable) {
        boolean enabled = enable && mSupportBlur;
        if (mEnableBlur != enabled) {
            mEnableBlur = enabled;
            mCallback.onBlurEnableStateChanged(enabled);
        }
        if (!enabled) {
            applyBlur(false);
        }
    }

    public boolean isEnableBlur() {
        return mEnableBlur;
    }

    public void applyBlur(boolean apply) {
        boolean applied = apply && mEnableBlur;
        if (mApplyBlur != applied) {
            mApplyBlur = applied;
            mCallback.onBlurApplyStateChanged(applied);
        }
    }

    public boolean isApplyBlur() {
        return mApplyBlur;
    }

    /** Drops blur values taken from the previous material. */
    public void resetBlurParams() {
    }

    /** Redraws the blur with the current material. */
    public void refreshBlur() {
    }

    public void onConfigChanged() {
        refreshBlur();
    }

    public interface BlurStateCallback {
        void onBlurApplyStateChanged(boolean apply);

        void onBlurEnableStateChanged(boolean enable);

        boolean isLightTheme();

        MaterialConfig.BlurConfig getBlurConfig(boolean light);
    }
}

// Stand-in for the UI library's animation config: ease, per-property specials and listeners.
package miuix.animation.base;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import miuix.animation.listener.TransitionListener;
import miuix.animation.utils.EaseManager;

public class AnimConfig {
    private EaseManager.EaseStyle mEase;
    private long mDelay;
    private final Map<Object, AnimConfig> mSpecials = new HashMap<>();
    private final Set<TransitionListener> mListeners = new LinkedHashSet<>();
    private boolean mStartImmediately;

    public AnimConfig setEase(EaseManager.EaseStyle ease) {
        mEase = ease;
        return this;
    }

    /** Same as setEase(EaseManager.getStyle(style, factors)). */
    public AnimConfig setEase(int style, float... factors) {
        return setEase(EaseManager.getStyle(style, factors));
    }

    /** Gives one property its own ease and delay. */
    public AnimConfig setSpecial(Object property, AnimSpecialConfig config) {
        mSpecials.put(property, config);
        return this;
    }

    /** Gives one property its own ease, started after the optional delay in ms. */
    public AnimConfig setSpecial(Object property, EaseManager.EaseStyle ease, long... delay) {
        AnimConfig config = new AnimSpecialConfig();
        config.mEase = ease;
        config.mDelay = delay.length > 0 ? delay[0] : 0;
        return setSpecial(property, (AnimSpecialConfig) config);
    }

    public AnimConfig addListeners(TransitionListener... listeners) {
        mListeners.addAll(Arrays.asList(listeners));
        return this;
    }

    /** Removes the given listeners, or all of them when none is given. */
    public AnimConfig removeListeners(TransitionListener... listeners) {
        if (listeners.length == 0) {
            mListeners.clear();
        } else {
            mListeners.removeAll(Arrays.asList(listeners));
        }
        return this;
    }

    /** Kept for callers; animations here always start on the call itself. */
    public AnimConfig enableStartImmediately(boolean enable) {
        mStartImmediately = enable;
        return this;
    }

    public EaseManager.EaseStyle getEase() {
        return mEase;
    }

    public long getDelay() {
        return mDelay;
    }

    public Map<Object, AnimConfig> getSpecials() {
        return mSpecials;
    }

    public Set<TransitionListener> getListeners() {
        return mListeners;
    }
}

// Stand-in for the UI library's state animation interface: moves a target's properties to states.
package miuix.animation;

import miuix.animation.base.AnimConfig;
import miuix.animation.controller.AnimState;

public interface IStateStyle {
    /** Applies the state's values at once, stopping running animations of those properties. */
    IStateStyle setTo(AnimState state);

    /**
     * Animates from the current values to the state. Each config is an EaseManager.EaseStyle or an
     * AnimConfig; later eases win, specials and listeners add up.
     */
    IStateStyle to(AnimState state, Object... configs);

    /** setTo(from), then to(to, configs). */
    IStateStyle fromTo(AnimState from, AnimState to, Object... configs);

    /** Stops every running animation of the target where it is; listeners get onCancel. */
    void cancel();
}

// Stand-in for the UI library's fragment special-effects switch: the library's own fragment
// transition effects are not available, so fragments keep AndroidX's default transitions.
package androidx.fragment.app;

public final class MiuixSpecialEffectsController {
    private MiuixSpecialEffectsController() {
    }

    /** Leaves the fragment manager's default transitions in place. */
    public static void setEnabled(FragmentManager fragmentManager, boolean enabled) {
    }
}

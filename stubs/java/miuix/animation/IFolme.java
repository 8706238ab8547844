// Stand-in for the UI library's animation handle of one target (returned by Folme.useAt).
package miuix.animation;

public interface IFolme {
    /** Moves the target's properties between states. */
    IStateStyle state();

    /** Shows and hides the target view with a fade. */
    IVisibleStyle visible();
}

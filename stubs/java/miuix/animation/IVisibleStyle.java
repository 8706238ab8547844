// Stand-in for the UI library's show/hide animation interface (reached through IFolme.visible()).
package miuix.animation;

import miuix.animation.base.AnimConfig;

public interface IVisibleStyle {
    /** Hides the view at once (alpha 0, invisible). */
    IVisibleStyle setHide();

    /** Fades the view in (made visible as soon as its alpha rises above 0). */
    void show(AnimConfig... configs);

    /** Fades the view out; it turns invisible once its alpha reaches 0. */
    void hide(AnimConfig... configs);
}

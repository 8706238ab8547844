// Stand-in for the UI library's per-frame update record of one animated property.
package miuix.animation.listener;

public class UpdateInfo {
    public final Object property;
    /** The value just applied. */
    public double value;

    public UpdateInfo(Object property) {
        this.property = property;
    }
}

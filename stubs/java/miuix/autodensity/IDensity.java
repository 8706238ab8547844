// Stand-in for the UI library's IDensity: lets an application or activity opt in to auto density.
package miuix.autodensity;

public interface IDensity {
    boolean shouldAdaptAutoDensity();
}

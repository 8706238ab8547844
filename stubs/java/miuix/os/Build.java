// Stand-in for the UI library's Build: mirrors the framework's build flags.
package miuix.os;

public final class Build {
    /** True on a development (debuggable) build, from the framework's ro.debuggable. */
    public static final boolean IS_DEBUGGABLE = android.os.Build.IS_DEBUGGABLE;

    private Build() {
    }
}

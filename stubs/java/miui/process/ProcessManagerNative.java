// Stand-in for the platform's process manager service accessor. The service does not exist on
// this phone.
package miui.process;

public class ProcessManagerNative {
    /** Always null: there is no process manager service. */
    public static Object getDefault() {
        return null;
    }
}

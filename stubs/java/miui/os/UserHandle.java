// Stand-in for the platform's user helper: the user this process runs as.
package miui.os;

public class UserHandle {
    public static int myUserId() {
        return android.os.UserHandle.myUserId();
    }
}

// Stand-in for the platform's second-space (XSpace) user helper. The app names that user 999
// (com/miui/superpower/util/Constants.java PACKAGE_NAME_XSPACE).
package miui.securityspace;

import android.os.UserHandle;

public class XSpaceUserHandle {
    private static final int XSPACE_USER_ID = 999;

    public static boolean isXSpaceUser(UserHandle user) {
        return user != null && user.getIdentifier() == XSPACE_USER_ID;
    }
}

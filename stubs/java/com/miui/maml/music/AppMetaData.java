/*
 * Stand-in for the animation-markup library's AppMetaData: the package and uid of the app that owns
 * a media session.
 */
package com.miui.maml.music;

public class AppMetaData {
    private final String mPackageName;
    private final int mUid;

    public AppMetaData(String packageName, int uid) {
        mPackageName = packageName;
        mUid = uid;
    }

    public String getPackageName() {
        return mPackageName;
    }
}

/*
 * Carries one package name, set at construction and read back through the getter; null is not
 * rejected.
 */
package com.miui.fliphome.common.messages;

public class PackageDataClearMessage {

    private String mPackageName;

    public PackageDataClearMessage(String packageName) {
        this.mPackageName = packageName;
    }

    public String getPackageName() {
        return mPackageName;
    }
}

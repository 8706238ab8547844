/*
 * String constants for the browser web-apps content URI, its package, task affinity prefix and
 * data-change action.
 */
package com.miui.fliphome.recents.webapps;

public interface WebappSetting {
    String AUTOHORITY = "content://miui.browser.webapps/";

    String AUTOHORITY_PKG = "com.android.browser";

    String TASK_AFFNITY_PRE = "miui.browser.webapps.app";

    String ACTION_DATA_CHANGE = "miui.browser.webapps.action.DATA_CHANGE";
}

/*
 * Shared names for the app logger tag and masked IP text.
 */
package com.miui.creation.logger.inner;

public class Constants {
    static final String APPLICATION_TAG = "FlipHome";
    static final String IP_ADDRESS_REPLACEMENT = "*.*.*.*";
}

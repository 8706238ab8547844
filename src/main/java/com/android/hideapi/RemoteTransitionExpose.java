/*
 * Returns the framework's parcel creator for RemoteTransition, for reading one from a Parcel.
 */
package com.android.hideapi;

import android.os.Parcelable;
import android.window.RemoteTransition;

/**
 * Parcel access to RemoteTransition.
 */
public class RemoteTransitionExpose {

    public static Parcelable.Creator<RemoteTransition> getCreator() {
        return RemoteTransition.CREATOR;
    }
}

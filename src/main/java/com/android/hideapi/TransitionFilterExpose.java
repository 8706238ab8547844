/*
 * Returns the framework's parcel creator for TransitionFilter, for reading one from a Parcel.
 */
package com.android.hideapi;

import android.os.Parcelable;
import android.window.TransitionFilter;

/**
 * Parcel access to TransitionFilter.
 */
public class TransitionFilterExpose {

    public static Parcelable.Creator<TransitionFilter> getCreator() {
        return TransitionFilter.CREATOR;
    }
}

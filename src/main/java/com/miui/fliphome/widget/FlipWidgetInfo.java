/*
 * Describes one flip widget entry with its file name, title, light and dark preview paths per
 * locale, and resource data. Sorting uses its set-page position, while equality and hashing use
 * only the file name.
 */
package com.miui.fliphome.widget;

import java.util.Objects;

public class FlipWidgetInfo implements Comparable<FlipWidgetInfo>{
    /**
     * Marks an entry with no set-page position; the constructor starts mShowInSetPage at this
     * value.
     */
    public static final int NO_ID = -1;
    public String mFileName;
    public String mTitle;
    public String mLightPreviewPath;
    public String mDarkPreviewPath;
    public String mZHCNLightPreviewPath;
    public String mZHCNDarkPreviewPath;
    public String mENUSLightPreviewPath;
    public String mENUSDarkPreviewPath;
    public String mCategory;
    public String mAppPackageName;
    public int mShowInSetPage;
    public String mTypeTag;
    public String mResPath;
    public String mMaMlTagId;
    public int mVersionCode;

    public FlipWidgetInfo(String flipFileName){
        mShowInSetPage = NO_ID;
        mFileName = flipFileName;
    }

    @Override
    public int compareTo(final FlipWidgetInfo o) {
        return Integer.compare(mShowInSetPage, o.mShowInSetPage);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FlipWidgetInfo)) {
            return false;
        }
        final FlipWidgetInfo info = (FlipWidgetInfo) obj;
        return Objects.equals(mFileName, info.mFileName);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mFileName);
    }
}

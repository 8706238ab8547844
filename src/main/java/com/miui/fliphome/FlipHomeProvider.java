/*
 * A content provider whose only working entry point is call(), which dispatches three named
 * methods; the query, insert, update, delete and type methods are stubs. For home previews it
 * copies bundled asset images into the app's files directory on first request and returns
 * read-only file descriptors for the light and dark image of a screen rotation. The last-widget
 * request opens six preview files of the first added widget. The show request posts a visibility
 * change for the calling package to the watch overlay window on the main executor.
 */
package com.miui.fliphome;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.miui.creation.logger.FLLog;
import com.miui.fliphome.utils.Executors;
import com.miui.fliphome.widget.FlipWidgetInfo;
import com.miui.fliphome.widget.WatchOverlayWindow;
import com.miui.fliphome.widget.model.FlipWidgetModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import miuix.core.util.FileUtils;

public class FlipHomeProvider extends ContentProvider {
    private static final String TAG = "FlipHomeProvider";
    /**
     * Parallel to FILE_PATH_HOME_IMAGES index by index, in the order rotation 0 light, rotation 0
     * dark, rotation 180 light, rotation 180 dark; getHomePreview depends on this order.
     */
    private static final String[] HOME_PREVIEW_ASSET_NAMES = {
            "home_preview_r0_light.webp",
            "home_preview_r0_dark.webp",
            "home_preview_r180_light.webp",
            "home_preview_r180_dark.webp"
    };
    /**
     * Paths relative to the app's files directory where each asset copy is kept.
     */
    private static final String[] FILE_PATH_HOME_IMAGES = {
            "homepreview/0_light_v1.webp",
            "homepreview/0_dark_v1.webp",
            "homepreview/180_light_v1.webp",
            "homepreview/180_dark_v1.webp"
    };

    /**
     * Method names matched by the switch in call(); any other name returns null.
     */
    private static final String METHOD_GET_HOME_PREVIEW = "getHomePreview";
    private static final String METHOD_GET_LAST_WIDGET_PREVIEW = "getLastWidgetPreview";
    private static final String METHOD_SHOW_WIDGET = "showFlipWatch";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // Row-based access is not supported; clients get data only through call().
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // A null or empty method name returns null before the switch.
        if (TextUtils.isEmpty(method)) {
            return null;
        }
        switch (method) {
            case METHOD_SHOW_WIDGET: {
                if (TextUtils.isEmpty(arg)) {
                    return null;
                }
                // Read here on the incoming call's thread, where the caller's identity is still
                // available; inside the posted lambda it would no longer refer to this caller.
                String callingPackage = getCallingPackage();
                // Only "true", ignoring case, gives true, so "yes" or "1" both count as false.
                final boolean visible = Boolean.parseBoolean(arg);
                // The overlay window is changed on the main executor, and the call returns null
                // without waiting for it.
                Executors.MAIN_EXECUTOR.execute(() -> {
                    WatchOverlayWindow watchOverlayWindow = FlipApplication.getInstance().getWatchOverlayWindow();
                    if (watchOverlayWindow != null) {
                        watchOverlayWindow.modifyDismissApps(callingPackage, visible);
                    }
                });
                return null;
            }
            case METHOD_GET_LAST_WIDGET_PREVIEW: {
                return getLastWidgetPreview();
            }
            case METHOD_GET_HOME_PREVIEW: {
                if (TextUtils.isEmpty(arg)) {
                    return null;
                }
                try {
                    // For example, "180" becomes 180, while "abc" throws and returns null.
                    int degrees = Integer.parseInt(arg);
                    return getHomePreview(degrees);
                } catch (NumberFormatException ignore) {
                    return null;
                }
            }
        }
        return null;
    }

    private Bundle getHomePreview(int screenRotation) {
        // Only rotations 0 and 180 have images, so 90 or 270 returns null.
        if (screenRotation != 0 && screenRotation != 180) {
            return null;
        }
        Bundle bundle = new Bundle();
        // Each rotation has a light entry followed by a dark entry
        int idx = (screenRotation == 0) ? 0 : 2;
        bundle.putParcelable("light",
                getFileDscFromAsset(HOME_PREVIEW_ASSET_NAMES[idx], FILE_PATH_HOME_IMAGES[idx]));
        // For rotation 180, idx goes from 2 to 3, giving the r180 light asset for "light" and the
        // r180 dark asset for "dark".
        idx++;
        bundle.putParcelable("dark",
                getFileDscFromAsset(HOME_PREVIEW_ASSET_NAMES[idx], FILE_PATH_HOME_IMAGES[idx]));
        return bundle;
    }

    private ParcelFileDescriptor getFileDscFromAsset(String assetFile, String localFile) {
        InputStream inputStream = null;
        try {
            inputStream = getContext().getAssets().open(assetFile);
            File file = createFile(localFile, inputStream);
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (IOException e) {
            // The exception is swallowed and null is returned, so the bundle entry for this image
            // holds null.
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignore) {
                }
            }
        }
        return null;
    }

    private Bundle getLastWidgetPreview() {
        FlipWidgetModel flipWidgetModel = FlipWidgetModel.getInstance();
        // Only the first widget of this list is used; a null or empty list returns null.
        List<FlipWidgetInfo> addedListBlocked = flipWidgetModel.getAddedListBlocked();
        if (addedListBlocked == null || addedListBlocked.isEmpty()) {
            return null;
        }
        FlipWidgetInfo firstWidget = addedListBlocked.get(0);
        Bundle bundle = new Bundle();
        File lightPreview = new File(firstWidget.mLightPreviewPath);
        File darkPreview = new File(firstWidget.mDarkPreviewPath);
        File lightPreviewZh = new File(firstWidget.mZHCNLightPreviewPath);
        File darkPreviewZh = new File(firstWidget.mZHCNDarkPreviewPath);
        File lightPreviewEn = new File(firstWidget.mENUSLightPreviewPath);
        File darkPreviewEn = new File(firstWidget.mENUSDarkPreviewPath);
        // Files are opened in key order, so a missing file ends the sequence early and the
        // returned bundle holds only the entries before it; for example, a missing Chinese light
        // file leaves only "light" and "dark".
        try {
            bundle.putParcelable("light",
                    ParcelFileDescriptor.open(lightPreview, ParcelFileDescriptor.MODE_READ_ONLY));
            bundle.putParcelable("dark",
                    ParcelFileDescriptor.open(darkPreview, ParcelFileDescriptor.MODE_READ_ONLY));
            bundle.putParcelable("light_zh",
                    ParcelFileDescriptor.open(lightPreviewZh, ParcelFileDescriptor.MODE_READ_ONLY));
            bundle.putParcelable("dark_zh",
                    ParcelFileDescriptor.open(darkPreviewZh, ParcelFileDescriptor.MODE_READ_ONLY));
            bundle.putParcelable("light_en",
                    ParcelFileDescriptor.open(lightPreviewEn, ParcelFileDescriptor.MODE_READ_ONLY));
            bundle.putParcelable("dark_en",
                    ParcelFileDescriptor.open(darkPreviewEn, ParcelFileDescriptor.MODE_READ_ONLY));
        } catch (FileNotFoundException e) {
            FLLog.e(TAG, "getLastWidgetPreview", e);
        }
        return bundle;
    }

    private File createFile(String filePath, InputStream inputStream) {
        File target = new File(getContext().getFilesDir(), filePath);
        // An existing copy is returned as it is without reading the stream, so after the first
        // request each preview is served from the files directory.
        if (target.exists()) {
            return target;
        }
        File parent = target.getParentFile();
        if (parent != null) {
            // Creates the "homepreview" directory so the copy has a place to write the file.
            parent.mkdirs();
        }
        FileUtils.copyToFile(inputStream, target);
        return target;
    }
}

/*
 * Builds FlipWidgetInfo records for MaML widgets kept under maml/res in a files directory, and
 * turns those records into host views. createWidgetInfo first tries a local unpacked folder or
 * .mtz archive; if that fails, it deletes both leftovers and copies in the system theme's archive,
 * then unpacks and reads it. Both archive paths unpack through getResPathAndUnZip, which keeps
 * only the 2x3 layout, and mamlInfoToWidgetInto then fills in titles, preview paths and tag
 * fields. The recent-tasks entry skips MaML files: createRecentTaskInfo gives it one bundled
 * preview, and createMamlHostView maps it to RecentTaskView.
 */
package com.miui.fliphome.widget.ui.maml;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Pair;

import com.miui.creation.logger.FLLog;
import com.miui.fliphome.FlipApplication;
import com.miui.fliphome.R;
import com.miui.fliphome.widget.FlipWidgetInfo;
import com.miui.fliphome.widget.ui.RecentTaskView;
import com.miui.maml.widget.edit.MamlResource;
import com.miui.maml.widget.edit.MamlWidget;
import com.miui.maml.widget.edit.MamlutilKt;
import com.miui.maml.widget.edit.ParseMamlResource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import miuix.core.util.FileUtils;
import miuix.core.util.IOUtils;

public class FlipMaMlWidgetCompat {
    /**
     * Name of the copy of the bundled recent-tasks preview that is written into the files
     * directory.
     */
    private static final String RECENT_PREVIEW_FILE_PATH = "recentPreview.webp"; // recent 类型的preview path
    private static final String PATH_MAML_RES_DIR = "/maml/res/";
    private static final String MAML_RES_SUFFIX = ".mtz"; //压缩文件后缀
    private static final String TAG = "FlipMaMlWidgetCompat";
    /**
     * dealPreviewPath joins this prefix, the locale and dark suffixes and the extension into names
     * such as /widget_2x3_zh_CN_dark.png, placed beside the light preview.
     */
    private static final String PREVIEW_FILE_NAME = "/widget_2x3"; //广场预览的名字

    private static final String PREVIEW_SUFFIX = ".png";//广场预览后缀
    private static final String TYPE_RECENT = "recentTaskView"; //系统自带近期应用类型
    private static final String _DARK = "_dark";
    private static final String EN_US = "_en_US";
    private static final String ZH_CN = "_zh_CN";
    /**
     * Positions in the two-part typeTag after it is split on ':'; the tag id comes first and the
     * package name second.
     */
    private static final int GET_TAG_ID_INDEX = 0;
    private static final int GET_APP_PACKAGE_NAME_INDEX = 1;
    /**
     * The 2 by 3 span that a widget's getXy() must equal for that widget to be picked from an
     * unpacked resource.
     */
    private static final int WIDGET_X = 2;
    private static final int WIDGET_Y = 3;

    /**
     * Returns null for an empty name, or when neither the local files nor the system theme archive
     * yield a widget.
     */
    public static FlipWidgetInfo createWidgetInfo(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            FLLog.i(TAG, "fileName is null");
            return null;
        }
        // Every path below is built from this context's files directory, so the widget files live
        // in device-protected storage.
        Context context = FlipApplication.getInstance().createDeviceProtectedStorageContext();

        // Step1 ： 先从本地 maml 文件夹或 mtz 文件加载
        FlipWidgetInfo widgetInfo = loadLocalMaml(context, fileName);
        if (widgetInfo != null) {
            return widgetInfo;
        }
        // Step2 ： 本地加载失败，删除残留的 maml zip文件
        File fileZip = new File(getMamlZipPath(context, fileName));
        if (fileZip.exists()) {
            FLLog.i(TAG, "delete fileZip" + fileZip);
            fileZip.delete();
        }
        // Step3 ： 删除残留的本地maml文件夹
        File resFil = new File(getMamlDirectory(context, fileName));
        if (resFil.isDirectory()) {
            FLLog.i(TAG, "delete directory resFil" + resFil);
            deleteDirectory(resFil);
        }

        // Step4 ： 从系统预置的主题目录读取
        widgetInfo = loadPreMadeAssets(context, fileName);
        if (widgetInfo != null) {
            return widgetInfo;
        }

        FLLog.i(TAG, "createWidgetInfo is fail" + "： fileName: " + fileName);
        return null;
    }

    /**
     * Looks in <files>/maml/res/<fileName>: a folder there is read in place; otherwise
     * <fileName>.mtz beside it is unpacked and the whole res directory is searched. For "clock"
     * the folder is .../maml/res/clock and the archive is .../maml/res/clock.mtz. Returns null
     * when neither exists or no widget is found.
     */
    private static FlipWidgetInfo loadLocalMaml(Context context, String fileName) {
        FlipWidgetInfo widgetInfo = null;
        String resPath = getMamlDirectory(context, fileName);
        FLLog.i(TAG, "loadLocalMaml: resPath is " + resPath);
        // 根据path 看是zip 文件还是文件夹
        MamlWidget mamlWidget = null;
        widgetInfo = new FlipWidgetInfo(fileName);
        widgetInfo.mResPath = resPath;
        File filPath = new File(resPath);
        if (filPath.isDirectory()) {
            FLLog.i(TAG, "loadLocalMaml: filPath is directory!");
            mamlWidget = MamlutilKt.findExactMamlInfo(context, widgetInfo.mResPath, fileName, WIDGET_X, WIDGET_Y);
        } else {
            if (new File(resPath + ".mtz").exists()) {
                FLLog.i(TAG, "loadLocalMaml: filPath is mtz");
                String resZipFile = getMamlZipPath(context, fileName);
                String resDir = getResDir(context);
                //对压缩文件解压
                widgetInfo.mResPath = getResPathAndUnZip(fileName, WIDGET_X, WIDGET_Y, resZipFile);
                mamlWidget = MamlutilKt.findExactMamlInfo(context, resDir, fileName, WIDGET_X, WIDGET_Y);
            }
        }
        if (mamlWidget != null) {
            mamlInfoToWidgetInto(mamlWidget, widgetInfo);
            FLLog.i(TAG, "loadLocalMaml is success by local");
            return widgetInfo;
        }
        FLLog.i(TAG, "loadLocalMaml: mamlWidget is null");
        return null;
    }

    /**
     * Copies /system/media/theme/default/maml/<fileName>.mtz onto the local archive path, then
     * unpacks and reads it as in the local case. Any exception, including a missing system file,
     * is printed and yields null, and the stream is closed in every case.
     */
    private static FlipWidgetInfo loadPreMadeAssets(Context context, String fileName) {
        InputStream inputStream = null;
        try {
            inputStream = Files.newInputStream(Paths.get("/system/media/theme/default/maml/" + fileName + MAML_RES_SUFFIX));
            String resZipFile = getMamlZipPath(context, fileName);
            FLLog.i(TAG, "loadPreMadeAssets：resZipFile:" + resZipFile);
            // The copy stays at the local archive path, so a later loadLocalMaml finds the .mtz
            // when no folder exists.
            File destinationFile = new File(resZipFile);
            FileUtils.copyToFile(inputStream, destinationFile);

            FlipWidgetInfo mamlWidget = new FlipWidgetInfo(fileName);
            String resDir = getResDir(context);
            mamlWidget.mResPath = getResPathAndUnZip(fileName, WIDGET_X, WIDGET_Y, resZipFile);
            MamlWidget mMamlWidget = MamlutilKt.findExactMamlInfo(context, resDir, fileName, WIDGET_X, WIDGET_Y);
            if (mMamlWidget == null) {
                FLLog.i(TAG, "loadPreMadeAssets: read from per-made assets is fail");
                return null;
            }
            mamlInfoToWidgetInto(mMamlWidget, mamlWidget);
            FLLog.i(TAG, "loadPreMadeAssets is success by per-made assets");
            return mamlWidget;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
        FLLog.i(TAG, "loadPreMadeAssets is faild by per-made assets");
        return null;
    }

    /**
     * Deletes the children before the folder itself, because File.delete fails on a non-empty
     * directory; a plain file is deleted directly. Failed deletes are ignored, and a null
     * listFiles result skips the children.
     */
    private static void deleteDirectory(File directory) {
        if (directory.isDirectory()) {
            File[] files = directory.listFiles();
            if (files != null) {
                for (File child : files) {
                    deleteDirectory(child);
                }
            }
        }
        directory.delete();
    }

    /**
     * Does nothing if either argument is null. The preview paths are set first because
     * dealPreviewPath derives the locale variants from the light preview's folder.
     */
    private static void mamlInfoToWidgetInto(MamlWidget widget, FlipWidgetInfo widgetInfo) {
        if (widget == null || widgetInfo == null) {
            return;
        }
        MamlResource info = widget.getInfo();
        widgetInfo.mLightPreviewPath = widget.getPreviewPath();
        widgetInfo.mDarkPreviewPath = widget.getDarkPreviewPath();
        dealPreviewPath(widgetInfo);
        String title = info.getTitle().trim();
        Map<String, String> titleMap = info.getTitleMap();
        // The title map is keyed by Locale.toString(), e.g. "zh_CN"; with no map, or no entry for
        // the current locale, the trimmed default title is used.
        widgetInfo.mTitle = titleMap != null
                ? titleMap.getOrDefault(Locale.getDefault().toString(), title)
                : title;
        widgetInfo.mVersionCode = info.getVersionCode();
        widgetInfo.mCategory = info.getWidgetCategory();
        widgetInfo.mTypeTag = info.getTypeTag();
        // Both values come from the typeTag, and each is an empty string when the typeTag is not
        // in tag:package form.
        widgetInfo.mMaMlTagId = getMamlTagIdOrPackageName(info, GET_TAG_ID_INDEX);
        widgetInfo.mAppPackageName = getMamlTagIdOrPackageName(info, GET_APP_PACKAGE_NAME_INDEX);
    }

    /**
     * mLightPreviewPath must be non-null, since File rejects null. For a light preview at
     * /w/p.png, the English dark variant becomes /w/widget_2x3_en_US_dark.png.
     */
    private static void dealPreviewPath(FlipWidgetInfo flipWidgetInfo) {
        String lightPreviewPath = flipWidgetInfo.mLightPreviewPath;
        File file = new File(lightPreviewPath);
        String parentDirectoryPath = file.getParent();
        flipWidgetInfo.mENUSDarkPreviewPath = parentDirectoryPath + PREVIEW_FILE_NAME + EN_US + _DARK + PREVIEW_SUFFIX;
        flipWidgetInfo.mENUSLightPreviewPath = parentDirectoryPath + PREVIEW_FILE_NAME + EN_US + PREVIEW_SUFFIX;
        flipWidgetInfo.mZHCNDarkPreviewPath = parentDirectoryPath + PREVIEW_FILE_NAME + ZH_CN + _DARK + PREVIEW_SUFFIX;
        flipWidgetInfo.mZHCNLightPreviewPath = parentDirectoryPath + PREVIEW_FILE_NAME + ZH_CN + PREVIEW_SUFFIX;
    }

    /**
     * 解析 MamlResource 里 typeTag 中的 tagId 和 appPackageName
     *
     * @param mamlInfo      解析到的 maml 资源信息
     * @param mamlParameter 0 取 tagId，1 取 appPackageName
     * @return 对应Tag的字符串
     */
    public static String getMamlTagIdOrPackageName(MamlResource mamlInfo, int mamlParameter) {
        // Returns an empty string when the typeTag is missing or malformed. For "t1:pkg.app",
        // index 0 gives "t1" and index 1 gives "pkg.app"; any other index throws
        // ArrayIndexOutOfBoundsException.
        String[] typeTags = getMamlTypeTag(mamlInfo);
        if (typeTags == null) {
            return "";
        }
        return typeTags.length < 2 ? typeTags[GET_TAG_ID_INDEX] : typeTags[mamlParameter];
    }

    /**
     * Returns the parts only when splitting on ':' gives exactly two. Because split drops trailing
     * empty parts, "a:" and "a:b:c" give null, while ":b" gives ["", "b"]. A null resource is
     * logged and gives null.
     */
    public static String[] getMamlTypeTag(MamlResource mamlInfo) {
        if (mamlInfo == null) {
            FLLog.i(TAG, "getMamlTypeTag: resource is null");
            return null;
        }
        String typeTag = mamlInfo.getTypeTag();
        if (!TextUtils.isEmpty(typeTag) && typeTag.split(":").length == 2) {
            return typeTag.split(":");
        }
        return null;
    }

    /**
     * The archive path is the widget's folder path plus .mtz, so the two always sit side by side.
     */
    public static String getMamlZipPath(Context context, String fileName) {
        final String resDir = getMamlDirectory(context, fileName);
        return resDir + MAML_RES_SUFFIX;
    }

    public static String getMamlDirectory(Context context, String fileName) {
        String resDir = getResDir(context);
        return resDir + File.separator + fileName;
    }

    /**
     * Creates maml/res under the files directory on every call and logs its entries; if list()
     * returns null, the loop throws, and that exception is caught and logged. The returned
     * absolute path has no trailing separator, so callers add one.
     */
    public static final String getResDir(Context context) {
        File matchedDir = new File(context.getFilesDir(), PATH_MAML_RES_DIR);
        matchedDir.mkdirs();
        FLLog.i(TAG, "getResDir : " + matchedDir.getAbsolutePath());
        try {
            String[] list = matchedDir.list();
            for (String temp: list ) {
                FLLog.i(TAG,"file in res dir : " + temp);
            }
        }catch (Exception e) {
            FLLog.e(TAG,"list res dir error",e);
        }
        return matchedDir.getAbsolutePath();
    }

    /**
     * 解压maml zip文件，并返回与卡片尺寸对应的资源目录地址
     *
     * @param fileName 文件名字
     * @param widgetX 卡片X
     * @param widgetY 卡片Y
     * @param resZipFile zipmaml文件地址
     * @return 对应尺寸的资源目录地址
     */
    public static String getResPathAndUnZip(String fileName, int widgetX, int widgetY, String resZipFile) {
        // Unpacks the archive, lists the widgets found in the unpacked folder, and returns the
        // resource path of the first one whose getXy() matches widgetX and widgetY. Returns null
        // on a failed unpack, an empty list, no size match or any exception.
        try {
            ParseMamlResource parseMamlResource = ParseMamlResource.INSTANCE;
            String resDir = parseMamlResource.importMamlResource(fileName, resZipFile);
            if (TextUtils.isEmpty(resDir)) {
                FLLog.i(TAG, "getResPath: unzip maml resource  is fail" + ",the path is " + resZipFile);
                return null;
            }
            List<MamlWidget> mamlWidgets = parseMamlResource.generateMamlWidget(new File(resDir));
            if (mamlWidgets.isEmpty()) {
                FLLog.i(TAG, "getResPath: mamlWidgets is null");
                return null;
            }
            for (MamlWidget widget : mamlWidgets) {
                Pair<Integer, Integer> widgetXy = widget.getXy();
                if (widgetXy.first != widgetX || widgetXy.second != widgetY) {
                    continue;
                }
                return widget.getResPath();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * 创建maml
     *
     * @param context 上下文
     * @param info FlipWidgetInfo
     * @return FlipMaMlHostView
     */
    public static FlipMaMlHostView createMamlHostView(Context context, FlipWidgetInfo info) {
        if (info == null) {
            return null;
        }
        // The recent-tasks entry is matched by file name alone, before the resPath check, so it
        // needs no resource path.
        if (TYPE_RECENT.equals(info.mFileName)) {
            return new RecentTaskView(context);
        }
        if (info.mResPath == null) {
            FLLog.i(TAG, "createMamlHostView: info or resPath is null");
            return null;
        }
        final FlipMaMlHostView hostView = new FlipMaMlHostView(context, info.mResPath);
        hostView.clearFocus();
        // The info is stored as the view's tag so it can be read back with getTag().
        hostView.setTag(info);
        FLLog.i(TAG, "createMamlHostView success! the fileName is " + info.mFileName);
        return hostView;
    }

    /**
     * recent特殊处理
     *
     * @return filpwidget info
     */
    public static FlipWidgetInfo createRecentTaskInfo() {
        // On each call, copies the bundled recent.webp asset to recentPreview.webp in the
        // application's own files directory, not the device-protected one used above. That one
        // file serves all six preview paths. If the copy fails, the error is logged and every
        // preview path is left empty.
        final FlipWidgetInfo widgetInfo = new FlipWidgetInfo(TYPE_RECENT);
        final Resources resources = FlipApplication.getInstance().getResources();
        widgetInfo.mTypeTag = "theme_recent";
        widgetInfo.mTitle = resources.getString(R.string.widget_type_name_of_recent);
        String previewPath = "";
        try (InputStream inputStream = resources.getAssets().open("recent.webp")) {
            File dest = new File(FlipApplication.getInstance().getFilesDir(), RECENT_PREVIEW_FILE_PATH);
            FileUtils.copyToFile(inputStream, dest);
            previewPath = dest.getPath();
        } catch (IOException e) {
            FLLog.e(TAG, "createRecentTaskInfo", e);
        }
        widgetInfo.mLightPreviewPath = previewPath;
        widgetInfo.mDarkPreviewPath = previewPath;
        widgetInfo.mZHCNLightPreviewPath = previewPath;
        widgetInfo.mZHCNDarkPreviewPath = previewPath;
        widgetInfo.mENUSLightPreviewPath = previewPath;
        widgetInfo.mENUSDarkPreviewPath = previewPath;
        return widgetInfo;
    }
}

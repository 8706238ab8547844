/*
 * Runs a bound service through which a caller backs up and restores this app's database and
 * shared-preference files from device-protected storage. On backup it lists both directories,
 * changes each file's mode, and returns one Bundle per file holding its name and a read-only
 * descriptor. On restore it empties the database directory, copies each supplied Uri into the
 * database or preferences directory according to its name, and then has the launcher and widget
 * models pick up the data. A successful restore sets mKillOnUnbind, so the next onUnbind ends the
 * process.
 */
package com.miui.fliphome.cloudbackup;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.system.ErrnoException;
import android.system.Os;

import androidx.lifecycle.ViewModelProvider;

import com.miui.creation.logger.FLLog;
import com.miui.fliphome.FlipApplication;
import com.miui.fliphome.model.LauncherModel;
import com.miui.fliphome.settings.widget.WidgetViewModel;
import com.miui.fliphome.utils.Utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import miuix.core.util.FileUtils;

public class BackupRestoreFlipHomeService extends Service {
    public static final String TAG = "CloudBackup";
    /**
     * Volatile because restoreFlipHome writes it on a binder thread and onUnbind reads it on the
     * main thread.
     */
    private volatile boolean mKillOnUnbind = false;
    /**
     * Both methods run on binder threads when a remote caller transacts; onBind hands this stub
     * out.
     */
    private IBackupRestoreFlipHome.Stub mBackupRestoreHomeStub = new IBackupRestoreFlipHome.Stub() {

        @Override
        public List<Bundle> backupFlipHome() throws RemoteException {
            // The device-protected context resolves paths inside storage that is readable before
            // the user unlocks the device.
            Context flipDeviceContext = FlipApplication.getInstance().createDeviceProtectedStorageContext();
            List<Bundle> fileInfoBundles = new ArrayList<>();
            try {
                // The file name passed to getDatabasePath does not matter; only its parent, the
                // database directory itself, is used.
                File launcherDatabaseDir = new File(flipDeviceContext.getDatabasePath("foo").getParentFile().getCanonicalPath());
                File[] dbFiles = launcherDatabaseDir.listFiles();
                // listFiles returns null when the directory is missing or unreadable, and an empty
                // array turns the loop into a no-op so backup goes on to the preferences.
                if (dbFiles == null) {
                    dbFiles = new File[0];
                }
                for (File dbFile : dbFiles) {
                    String dbFilePath = dbFile.getCanonicalPath();
                    // Octal 0764 gives the owner rwx, the group rw and others r.
                    Os.chmod(dbFilePath, 0764);
                    // FileNotFoundException is an IOException, so a single file that cannot be
                    // opened ends the whole backup with null.
                    fileInfoBundles.add(createFileInfoBundle(dbFile));
                }

                File sharedPrefsDir = new File(flipDeviceContext.getSharedPreferencesPath("foo").getParentFile().getCanonicalPath());
                File[] spFiles = sharedPrefsDir.listFiles();
                if (spFiles == null) {
                    spFiles = new File[0];
                }
                for (File spFile : spFiles) {
                    String spFilePath = spFile.getCanonicalPath();
                    Os.chmod(spFilePath, 0764);
                    fileInfoBundles.add(createFileInfoBundle(spFile));
                }
                // Database bundles come first in the list, then preference bundles.
                return fileInfoBundles;
            } catch (IOException e) {
                FLLog.e(TAG, "IOException when backup home files", e);
            } catch (ErrnoException e) {
                FLLog.e(TAG, " ErrnoException when backup home files");
                e.printStackTrace();
            }
            // Reached only after an exception; Stub writes a null list as length -1, which the
            // caller reads back as null.
            return null;
        }

        @Override
        public boolean restoreFlipHome(List<Uri> homeFileUris) throws RemoteException {
            FlipApplication flipApplication = FlipApplication.getInstance();
            Context flipDeviceContext = flipApplication.createDeviceProtectedStorageContext();
            try {
                File launcherDatabaseDir = new File(flipDeviceContext.getDatabasePath("foo").getParentFile().getCanonicalPath());
                if (!launcherDatabaseDir.exists()) {
                    if (!launcherDatabaseDir.mkdirs()) {
                        FLLog.e(TAG, "failed to create database folder");
                        return false;
                    }
                }
                // The database directory is emptied before copying so that no old files stay
                // beside the restored ones; the preferences directory is not emptied, so
                // preference files left out of the restore set survive, and same-named ones are
                // overwritten.
                deleteContents(launcherDatabaseDir);

                File sharedPrefsDir = new File(flipDeviceContext.getSharedPreferencesPath("foo").getParentFile().getCanonicalPath());
                if (!sharedPrefsDir.exists()) {
                    if (!sharedPrefsDir.mkdirs()) {
                        FLLog.e(TAG, "failed to create sp folder");
                        return false;
                    }
                }

                for (Uri homeFileUri : homeFileUris) {
                    String fileName = homeFileUri.getLastPathSegment();
                    String fileExtension = FileUtils.getExtension(fileName);
                    // For example, "launcher.db" goes to the database directory and "settings.xml"
                    // to preferences; a name whose base starts with flip_widget_db also goes to
                    // the database directory without a db extension. Names matching neither test
                    // are ignored, and a name matching both is copied to both directories.
                    if ("db".equalsIgnoreCase(fileExtension) || FileUtils.getName(fileName).startsWith("flip_widget_db")) {
                        File dbFile = new File(launcherDatabaseDir, fileName);
                        // The decoded last segment can hold ".." or a separator; the
                        // canonical-path check skips any name that would land outside the
                        // directory.
                        if (isInsideDir(launcherDatabaseDir, dbFile)) {
                            copyFile(homeFileUri, dbFile);
                        } else {
                            FLLog.e(TAG, "skip file outside database folder: " + fileName);
                        }
                    }
                    if ("xml".equalsIgnoreCase(fileExtension)) {
                        File spFile = new File(sharedPrefsDir, fileName);
                        if (isInsideDir(sharedPrefsDir, spFile)) {
                            copyFile(homeFileUri, spFile);
                        } else {
                            FLLog.e(TAG, "skip file outside sp folder: " + fileName);
                        }
                    }
                }
                String sharedPrefsDirPath = sharedPrefsDir.getCanonicalPath();
                // Octal 0755 gives the owner rwx and the group and others r-x.
                Os.chmod(sharedPrefsDirPath, 0755);

                // The models refresh before true is returned, and the kill flag is set only after
                // this call has returned normally.
                handleRestoreData(flipApplication);
                mKillOnUnbind = true;
                return true;
            } catch (IOException e) {
                FLLog.e(TAG, "IOException when restore home file", e);
            } catch (ErrnoException e) {
                FLLog.e(TAG, " ErrnoException when restore home files");
                e.printStackTrace();
            }
            return false;
        }
    };


    @Override
    public IBinder onBind(Intent intent) {
        return mBackupRestoreHomeStub;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (mKillOnUnbind) {
            // Ending the process drops any in-memory state that was built from the files as they
            // were before the restore.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        return super.onUnbind(intent);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    private Bundle createFileInfoBundle(File file) throws FileNotFoundException {
        String fileName = FileUtils.getFileName(file.getAbsolutePath());
        return createFileInfoBundle(file, fileName);
    }

    /**
     * The keys "fileName" and "parcelFileDescriptor" are what the caller reads. A null descriptor
     * yields an empty bundle, which still gets added to the backup list.
     */
    private Bundle createFileInfoBundle(File file, String fileName) throws FileNotFoundException {
        Bundle bundle = new Bundle();
        ParcelFileDescriptor parcelFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        if (parcelFileDescriptor == null) {
            FLLog.e(TAG, "parcelFileDescriptor of " + fileName + " is null");
            return bundle;
        }
        bundle.putString("fileName", fileName);
        bundle.putParcelable("parcelFileDescriptor", parcelFileDescriptor);
        return bundle;
    }

    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // The appended separator stops "/x/db" from matching "/x/dbx/a", and it also makes the
        // directory itself count as outside.
        return filePath.startsWith(dirPath + File.separator);
    }

    /**
     * Recursion deletes a subdirectory's children before the subdirectory itself, since delete
     * fails on a non-empty directory; any entry that cannot be deleted is left in place without
     * notice.
     */
    private void deleteContents(File dirname) {
        File[] files = dirname.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteContents(f);
                }
                //noinspection ResultOfMethodCallIgnored
                f.delete();
            }
        }
    }

    /**
     * Lets the launcher and widget models update their state from the restored data.
     */
    private void handleRestoreData(FlipApplication flipApplication) {
        flipApplication.getModel().updateShowingListUserIdByRestore();
        // NewInstanceFactory builds a new WidgetViewModel on each call, unconnected to any
        // instance an activity holds.
        ViewModelProvider.NewInstanceFactory.getInstance().create(WidgetViewModel.class).saveDataByRestore();
    }

    private void copyFile(Uri srcFileUri, File dst) throws IOException {
        ParcelFileDescriptor pfd = null;
        FileInputStream in = null;
        FileChannel inChannel = null;
        FileOutputStream out = null;
        FileChannel outChannel = null;
        try {
            // The source is read through the ContentResolver because the Uri may point into
            // another app's provider rather than a local path.
            pfd = getContentResolver().openFileDescriptor(srcFileUri, "r");
            if (pfd == null) {
                throw new IOException("src pfd is null");
            }
            in = new FileInputStream(pfd.getFileDescriptor());
            inChannel = in.getChannel();
            out = new FileOutputStream(dst);
            outChannel = out.getChannel();
            // Copies size() bytes starting at position 0; FileOutputStream has already truncated
            // dst, so the destination ends up holding only the copied content.
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        } finally {
            // Each close runs even if an earlier step threw, so no descriptor stays open after a
            // failed copy.
            Utilities.closeFileSafely(inChannel);
            Utilities.closeFileSafely(outChannel);
            Utilities.closeFileSafely(in);
            Utilities.closeFileSafely(out);
            Utilities.closeFileSafely(pfd);
        }
    }
}

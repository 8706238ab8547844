/*
 * Exercises the cloud backup service through its AIDL interface. bind builds the service with
 * Robolectric and wraps whatever onBind returns. One test backs up the home's files, changes the
 * grid and restores the files; the other restores from a URI that cannot be opened. Progress is
 * checked through the set of package names in the model's shown list.
 */
package com.miui.fliphome

import android.content.Intent
import android.net.Uri
import android.os.ParcelFileDescriptor
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.miui.fliphome.SupportFixtures.app
import com.miui.fliphome.cloudbackup.BackupRestoreFlipHomeService
import com.miui.fliphome.cloudbackup.IBackupRestoreFlipHome
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import java.io.File
import java.io.FileInputStream

/** J29: the cloud backup app binds the service, takes the home's files, and later restores them. */
@RunWith(AndroidJUnit4::class)
class BackupTest {
    private fun bind(): IBackupRestoreFlipHome {
        val intent = Intent("com.miui.fliphome.cloudbackup.IBackupRestoreFlipHome").setPackage(app.packageName)
        // onBind is called directly on the created service, and asInterface on an in-process
        // binder returns the local object, so calls go straight to the service's implementation.
        val binder = Robolectric.buildService(BackupRestoreFlipHomeService::class.java, intent).create().get().onBind(intent)
        return IBackupRestoreFlipHome.Stub.asInterface(binder)
    }

    private fun shown() = app.model.mShowingAppList.map { it.packageName }.toSet()

    @Test
    fun backupThenRestoreBringsTheGridBack() {
        SupportFixtures.freshWidgetModel() // the widget list is loaded and saved before the backup
        SupportFixtures.allowOnCoverScreen("com.example.notes", "com.example.maps")
        SupportFixtures.installLauncherApp("com.example.notes", "Notes")
        SupportFixtures.installLauncherApp("com.example.maps", "Maps")
        assertTrue(SupportFixtures.waitFor { app.model.showingAppListLiveData.value != null })
        app.model.addApp("com.example.notes")
        app.model.addApp("com.example.maps")
        assertEquals(setOf("com.example.notes", "com.example.maps"), shown())

        // backup: the cloud app copies every handed-out file
        val cloud = File(app.cacheDir, "cloud").apply { mkdirs() }
        // Each returned Bundle names a file under "fileName" and carries an open descriptor under
        // "parcelFileDescriptor". The app-list database must be among them.
        val files = bind().backupFlipHome()
        val names = files.map { it.getString("fileName")!! }
        assertTrue(names.toString(), "flip_app_list.db" in names)
        for (b in files) {
            val pfd = b.getParcelable("parcelFileDescriptor", ParcelFileDescriptor::class.java)!!
            FileInputStream(pfd.fileDescriptor).use { it.copyTo(File(cloud, b.getString("fileName")!!).outputStream()) }
        }

        // Removing an app after the backup creates a difference that only the restore can undo.
        app.model.removeApp("com.example.maps")
        assertFalse("com.example.maps" in shown())

        // restore: the files come back and the running home follows them
        assertTrue(bind().restoreFlipHome(cloud.listFiles()!!.map { Uri.fromFile(it) }))
        // A true result from restore is not enough: the wait checks that the running model shows
        // the removed app again.
        assertTrue(SupportFixtures.waitFor { "com.example.maps" in shown() })
    }

    @Test
    fun restoreThatCannotReadItsFilesReportsFailure() {
        // No provider serves this authority, so the file cannot be read and restore must return
        // false.
        assertFalse(bind().restoreFlipHome(listOf(Uri.parse("content://no.such.provider/flip_app_list.db"))))
    }
}

/*
 * Drives the assistant action provider end to end. A test content provider records the result
 * callbacks. startHomeWith allows and installs packages, then waits for the model's shown list to
 * load. execute sends one "execute_action" call and waits for its reply. Each test then checks the
 * returned status along with whether the package appears in the model's shown list.
 */
package com.miui.fliphome

import android.content.ContentProvider
import android.content.ContentValues
import android.net.Uri
import android.os.Bundle
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.miui.fliphome.SupportFixtures.app
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

/** J28: the assistant adds or removes a cover-screen app by package name and gets the result back. */
@RunWith(AndroidJUnit4::class)
class AiActionTest {
    /** The assistant's side: receives "action_result". */
    class ResultReceiver : ContentProvider() {
        override fun onCreate() = true
        override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
            // Only results named "action_result" are kept. The list lives in the companion object,
            // so it outlasts each provider instance and must be cleared before every test.
            if (method == "action_result") results.add(extras!!)
            return null
        }
        override fun query(u: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) = null
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
        companion object { val results = mutableListOf<Bundle>() }
    }

    private val type =
        "urn:aiot-spec-v3:com.mi.phones:action:[com.miui.fliphome/operation/addOrDelete]:0:1.0"

    @Before
    fun setUp() {
        ResultReceiver.results.clear()
        // Registers the receiver under the authority that execute puts in action_callback_uri, so
        // the home's reply arrives here.
        Robolectric.setupContentProvider(ResultReceiver::class.java, "test.assistant.result")
    }

    private fun startHomeWith(vararg pkgs: String) {
        SupportFixtures.allowOnCoverScreen(*pkgs)
        // The label is the text after the last dot, so "com.example.notes" is installed with the
        // label "notes".
        pkgs.forEach { SupportFixtures.installLauncherApp(it, it.substringAfterLast('.')) }
        // Reading the property forces the model to be created. The next line waits for its first
        // load so that each test starts from a loaded list.
        app.model // the app process builds its model and loads the installed apps
        assertTrue(SupportFixtures.waitFor { app.model.showingAppListLiveData.value != null })
    }

    /** Runs the action as the assistant calls it; returns the status it gets back. */
    private fun execute(pkg: String, operateType: Int,
                        input: String = JSONObject().put("package_name", pkg).put("operate_type", operateType).toString()): Int {
        val extras = Bundle().apply {
            putString("type", type)
            putString("in", input)
            putString("action_request_id", "req-$pkg-$operateType")
            putString("action_callback_uri", "content://test.assistant.result")
        }
        // Counting before the call lets the wait notice a new reply even though earlier replies
        // stay in the list.
        val before = ResultReceiver.results.size
        app.contentResolver.call(Uri.parse("content://com.miui.fliphome.aiaction"), "execute_action", null, extras)
        assertTrue(SupportFixtures.waitFor { ResultReceiver.results.size > before })
        val result = ResultReceiver.results.last()
        // The reply must echo the request id, for example "req-com.example.notes-0", which ties it
        // to this call.
        assertEquals("req-$pkg-$operateType", result.getString("target_response_id"))
        return JSONObject(result.getString("target_out")!!).getInt("status")
    }

    private fun shown(pkg: String) = app.model.mShowingAppList.any { it.packageName == pkg }

    @Test
    fun addsAndRemovesAnAppByPackageName() {
        startHomeWith("com.example.notes")
        assertFalse(shown("com.example.notes"))

        // operate_type 0 adds the package and status 0 reports success; a second add of the same
        // package yields 3.
        assertEquals(0, execute("com.example.notes", 0))
        assertTrue(shown("com.example.notes"))
        assertEquals(3, execute("com.example.notes", 0)) // already on the cover screen

        // operate_type 1 removes the package again.
        assertEquals(0, execute("com.example.notes", 1))
        assertFalse(shown("com.example.notes"))
    }

    @Test
    fun addThatAddsNothingIsNotReportedAsSuccess() {
        // allowed, but its package is on the block list, so no tile can be made for it
        startHomeWith("com.xiaomi.scanner")
        assertEquals(-1, execute("com.xiaomi.scanner", 0))
        assertFalse(shown("com.xiaomi.scanner"))
    }

    @Test
    fun inputThatIsNotJsonIsReportedAsFailure() {
        startHomeWith("com.example.notes")
        // The raw input string replaces the JSON that execute would otherwise build.
        assertEquals(-1, execute("com.example.notes", 0, "not json"))
        assertFalse(shown("com.example.notes"))
    }
}

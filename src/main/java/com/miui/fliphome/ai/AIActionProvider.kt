/*
 * Handles AI action requests that arrive through ContentProvider.call. The query, insert, update
 * and delete methods do nothing and return null or 0. An "execute_action" call moves to the main
 * executor, then into a coroutine on the app model's viewModelScope. That coroutine reads the
 * "type" string and the "in" JSON from the bundle and syncs settings. It then adds or removes an
 * app by package name on the model's single dispatcher. A success reloads the settings if the
 * screen is resumed, and every outcome that gets that far is reported through
 * AiActionUtil.asyncNotifyResult.
 */
package com.miui.fliphome.ai

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.viewModelScope
import com.miui.creation.logger.FLLog
import com.miui.fliphome.FlipApplication
import com.miui.fliphome.utils.AiActionUtil
import com.miui.fliphome.utils.Executors
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class AIActionProvider:ContentProvider() {
    private val TAG = "AIActionProvider"

    var EXECUTE_ACTION = "execute_action"
    private val KEY_TYPE = "type"
    private val KEY_IN = "in"

    private val ADD_OR_DELETE =
        "urn:aiot-spec-v3:com.mi.phones:action:[com.miui.fliphome/operation/addOrDelete]:0:1.0"

    override fun onCreate(): Boolean {
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ) = 0

    /**
     * The empty Bundle is returned at once, so the caller never gets the action's outcome from
     * this return value; it arrives later through AiActionUtil.
     */
    override fun call(method: String, arg: String?, bundle: Bundle?): Bundle {
        FLLog.i(TAG, "action call")
        if (EXECUTE_ACTION == method) {
            Executors.MAIN_EXECUTOR.execute {
                doAction(bundle)
            }
        }
        return Bundle()
    }

    private fun doAction(bundle: Bundle?) {
        if (bundle == null) {
            return
        }

        val model = FlipApplication.getInstance().model
        model.viewModelScope.launch {
            try {
                FLLog.d(TAG, "start action")
                AiActionUtil.setExtra(bundle)
                val type = bundle.getString(KEY_TYPE)
                val input = bundle.getString(KEY_IN)
                // If either value is missing or empty, the coroutine ends without showing a toast
                // or notifying any result.
                if (!android.text.TextUtils.isEmpty(type) && !android.text.TextUtils.isEmpty(input)) {
                    // Malformed JSON throws here and is reported below as status -1.
                    val `in` = JSONObject(input!!)
                    FlipApplication.getInstance().model.syncAppSettingData()
                    val result = addOrDeleteShortcut(type!!, `in`)
                    FLLog.d(
                        TAG,
                        "result is " + result.status + "errorMsg is " + result.errorReason
                    )
                    if (result.isSuccess) {
                        FlipApplication.getInstance().model.reloadSettingDataIfResumed()
                    } else if (!result.isUnknownError) {
                        Toast.makeText(
                            FlipApplication.getInstance(),
                            result.errorReason,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    AiActionUtil.asyncNotifyResult(result)
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the coroutine stops normally instead of being
                // reported as a failed action.
                throw e
            } catch (e: Exception) {
                FLLog.e(TAG, "Error occurred in doAction: ${e.message}")
                // runCatching stops a failure inside the notification itself from escaping the
                // coroutine.
                runCatching { AiActionUtil.asyncNotifyResult(AiActionResult(-1, "${e.message}")) }
            }
        }
    }

    private suspend fun addOrDeleteShortcut(type: String, input: JSONObject): AiActionResult {
        return withContext(FlipApplication.getInstance().model.getSingleDispatcher()) {
            // 实现添加删除逻辑
            FLLog.d(TAG, "start delete or add info")
            if (type == ADD_OR_DELETE) {
                val packageName = input.optString("package_name")
                // optInt returns 0 for a missing key, so a request without "operate_type" adds the
                // app. Any nonzero value removes it.
                if (input.optInt("operate_type") == 0) {
                    FLLog.d(TAG, "add app :$packageName")
                    FlipApplication.getInstance().model.addApp(packageName)
                } else {
                    FLLog.d(TAG, "remove app :$packageName")
                    FlipApplication.getInstance().model.removeApp(packageName)
                }
            } else {
                // Any other type yields status -1, which doAction treats as an unknown error, so
                // no toast is shown.
                AiActionResult(-1, "app not installed")
            }
        }
    }

}

/*
 * Reports the outcome of an action back to the component that asked for it. setExtra must come
 * first and store the request bundle; asyncNotifyResult reads the request id and callback URI from
 * that bundle and sends the status to the URI through ContentResolver.call. The bundle sits in one
 * static slot and is cleared after a send, so each stored request gets at most one answer. A later
 * setExtra replaces any request that has not been answered yet.
 */
package com.miui.fliphome.utils;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.miui.fliphome.FlipApplication;
import com.miui.fliphome.ai.AiActionResult;

import org.json.JSONException;
import org.json.JSONObject;

public class AiActionUtil {
    public static final String TAG = "AiActionUtil";
    private static final String METHOD_SUBMIT_RESULT = "action_result";

    private static Bundle mActionBundleExtra;
    private static final String PERMISSION_READ_AIACTION = "com.xiaomi.aicr";

    private static final String KEY_ACTION_REQUEST_ID = "action_request_id";
    private static final String KEY_ACTION_CALLBACK_URI = "action_callback_uri";
    private static final String KEY_CLIENT_REQUEST_ID = "client_request_id";
    private static final String KEY_TARGET_RESPONSE_ID = "target_response_id";
    private static final String KEY_TARGET_CODE = "target_code";
    private static final String KEY_TARGET_OUT = "target_out";
    private static final String KEY_STATUS = "status";
    public static final int SUCCESS = 0;
    public static final int FAIL = -1;
    public static final int CTA_FAIL = -103;
    /**
     * The failure codes count up from SUCCESS, giving 1 to 4, apart from FAIL (-1) and CTA_FAIL
     * (-103).
     */
    public static final int FAIL_APP_NOT_INSTALLED = SUCCESS + 1;
    public static final int FAIL_APP_NOT_SUPPORT_ADD_TO_EXTERNAL = SUCCESS + 2;
    public static final int FAIL_APP_IS_EXISTED_ON_EXTERNAL = SUCCESS + 3;
    public static final int FAIL_APP_NOT_AVAILABLE_EXTERNAL = SUCCESS + 4;

    public static void setExtra(Bundle extra) {
        mActionBundleExtra = extra;
    }

    public static void asyncNotifyResult(AiActionResult aiActionResult) {
        // With no stored request there is nobody to answer, so the result is dropped.
        if (mActionBundleExtra == null) return;
        String aiActionRequestId = mActionBundleExtra.getString(KEY_ACTION_REQUEST_ID);
        String aiActionCallbackUriString = mActionBundleExtra.getString(KEY_ACTION_CALLBACK_URI);
        Log.i(TAG, "requestId: " + aiActionRequestId);
        Log.i(TAG, "status: " + aiActionResult.getStatus());

        // no callback uri, just return
        if (aiActionCallbackUriString == null) {
            Log.e(TAG, "callbackUriString is null ");
            // The bundle is not cleared on this path, so a later notify with the same bundle
            // returns here again.
            return;
        }
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("status", aiActionResult.getStatus());
        } catch (JSONException e) {
            // If the put fails, the object stays empty and target_out is sent as "{}".
            Log.e(TAG, "put status: " + e);
        }

        Bundle result = new Bundle();
        // target_code is always SUCCESS. The real outcome travels only as the status inside
        // target_out; for example, status -1 gives target_out {"status":-1}.
        result.putInt(KEY_TARGET_CODE, SUCCESS);
        // echo from requestId.
        result.putString(KEY_TARGET_RESPONSE_ID, aiActionRequestId);
        // echo from requestId.
        result.putString(KEY_CLIENT_REQUEST_ID, aiActionRequestId);

        result.putString(KEY_TARGET_OUT, jsonObj.toString());

        FlipApplication.getInstance().getContentResolver().call(Uri.parse(aiActionCallbackUriString), METHOD_SUBMIT_RESULT, null, result);
        // Only reached if the call returns normally, so a send that throws leaves the request
        // stored.
        mActionBundleExtra = null;
    }

}

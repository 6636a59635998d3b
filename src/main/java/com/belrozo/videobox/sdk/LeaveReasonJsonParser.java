/*
 * Builds a LeaveReasonErrorDesc from the errorTitle, errorDesc and errorDescLink strings of a JSON
 * object.
 */
package com.belrozo.videobox.sdk;

import com.belrozo.videobox.confapp.LeaveReasonErrorDesc;

import org.json.JSONObject;

import us.zoom.androidlib.util.ZMLog;

public class LeaveReasonJsonParser {
    private static final String TAG = "JsonUtil";

    public static LeaveReasonErrorDesc parseLeaveReasonErrorDesc(String jsonString) {
        LeaveReasonErrorDesc item = null;
        try {
            JSONObject obj = new JSONObject(jsonString);
            item = new LeaveReasonErrorDesc(
                    obj.getString("errorTitle"),
                    obj.getString("errorDesc"),
                    obj.getString("errorDescLink"));
        } catch (Exception e) {
            // Malformed JSON or any of the three keys missing lands here; the error is logged and
            // null is returned, so callers must check for null.
            ZMLog.e(TAG, "parse LeaveReasonErrorDesc json error: " + e.toString());
        }
        return item;
    }
}

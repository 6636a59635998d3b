package com.belrozo.videobox.sdk;

import android.content.Context;
import android.content.Intent;

/**
 * Sends a broadcast with the
 * "us.zoom.videomeetings.intent.action.MEETING_STATUS" action.
 */
public class MeetingStatusSender {
    private static final String meetingStatusAction = "us.zoom.videomeetings.intent.action.MEETING_STATUS";
    private static final String statusExtra = "status";
    
    /**
     * Attaches status to a meeting broadcast message.
     * @param context context used to send the broadcast
     * @param status status code put in the "status" extra
     */    
    public static void sendMeetingStatus(Context context, int status) {
        Intent intent = new Intent();
        intent.setAction(meetingStatusAction);
        // Every category on the intent must appear in a receiver's filter, so receivers must list
        // DEFAULT to get this broadcast.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers must read the code as an int extra.
        intent.putExtra(statusExtra, status);
        context.sendBroadcast(intent);
    }
}

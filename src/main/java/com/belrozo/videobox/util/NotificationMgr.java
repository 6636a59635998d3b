/*
 * Creates the meeting notification channel and posts one notification listing the users on hold.
 * Every post and removal uses the same id, so each call replaces or clears the previous
 * notification. On Android 8.0 and later, init must have run once before any posting, because the
 * builder there targets CHANNEL_ID.
 */
package com.belrozo.videobox.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import com.belrozo.videobox.confapp.CmmUser;
import java.util.ArrayList;
import java.util.List;
import us.zoom.videomeetings.R;

/** The meeting's system notifications: the channel, and the list of users waiting on hold. */
public final class NotificationMgr {
    public static final String CHANNEL_ID = "zm_meeting";
    /**
     * notify and cancel both use this id, so a new list replaces the old notification and cancel
     * removes it.
     */
    public static final int ON_HOLD_NOTIFICATION_ID = 11;
    private NotificationMgr() { }

    public static void init(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = context.getSystemService(NotificationManager.class);
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.zm_notification_channel_meeting), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    /** Posts (or, with nobody waiting, removes) the notification naming the users on hold. */
    public static void showOnHoldUsersNotification(Context context, List<CmmUser> users) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A null or empty list removes the notification rather than posting an empty one.
        if (users == null || users.isEmpty()) {
            nm.cancel(ON_HOLD_NOTIFICATION_ID);
            return;
        }
        List<String> names = new ArrayList<>();
        for (CmmUser u : users) names.add(u.getScreenName());
        Notification.Builder b = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        b.setSmallIcon(R.drawable.zm_ic_tick)
                .setContentTitle(context.getResources().getQuantityString(R.plurals.zm_msg_users_on_hold, users.size(), users.size()))
                .setContentText(android.text.TextUtils.join(", ", names));
        nm.notify(ON_HOLD_NOTIFICATION_ID, b.build());
    }
}

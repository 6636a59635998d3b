/*
 * Sends a BroadcastEvent as a parcelable extra on an intent addressed to the sender's own package,
 * and on receipt hands the rebuilt event to the listener given at construction.
 */
package com.belrozo.videobox.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import com.belrozo.videobox.broadcast.model.BroadcastEvent;

/** Carries BroadcastEvents from the meeting process to the app process (this package only). */
public class ZmPtBroadCastReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.belrozo.videobox.broadcast.PT_EVENT";
    public static final String EXTRA_EVENT = "event";
    public interface Listener { void onEvent(BroadcastEvent event); }
    private final Listener listener;
    public ZmPtBroadCastReceiver(Listener listener) { this.listener = listener; }

    public static void sendBroadcast(Context context, BroadcastEvent event) {
        // setPackage limits delivery to receivers in the same application package; the event
        // travels as a Parcelable, so BroadcastEvent's CREATOR rebuilds it for the receiver.
        context.sendBroadcast(new Intent(ACTION).setPackage(context.getPackageName()).putExtra(EXTRA_EVENT, event));
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        BroadcastEvent event = intent.getParcelableExtra(EXTRA_EVENT);
        // An intent without the extra, or a receiver built with a null listener, drops the event
        // silently.
        if (event != null && listener != null) listener.onEvent(event);
    }
}

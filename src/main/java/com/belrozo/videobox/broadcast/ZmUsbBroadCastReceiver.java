package com.belrozo.videobox.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import com.belrozo.videobox.confstatus.VideoStatusMgr;

/** Listens for USB devices (external cameras) coming and going; a lost device stops my video if it was running. */
public class ZmUsbBroadCastReceiver extends BroadcastReceiver {
    public static final String ACTION_DETACHED = "android.hardware.usb.action.USB_DEVICE_DETACHED";
    public void register(Context context) {
        IntentFilter filter = new IntentFilter(ACTION_DETACHED);
        filter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
        context.registerReceiver(this, filter);
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_DETACHED.equals(intent.getAction())) VideoStatusMgr.getInstance().stopMyVideoIfStarted();
    }
}

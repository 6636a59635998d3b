package com.belrozo.videobox.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import com.belrozo.videobox.confstatus.ConfStatusMgr;

/** Listens for connectivity changes during a meeting and reports the network type and Wi-Fi quality to the engine. */
public class ZmConfBroadCastReceiver extends BroadcastReceiver {
    public void register(Context context) {
        context.registerReceiver(this, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        context.registerReceiver(this, new IntentFilter("android.net.wifi.RSSI_CHANGED"));
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("android.net.wifi.RSSI_CHANGED".equals(intent.getAction())) ConfStatusMgr.getInstance().notifyWifiSignal();
        else ConfStatusMgr.getInstance().updateNetworkType();
    }
}

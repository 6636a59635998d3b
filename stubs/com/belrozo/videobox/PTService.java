package com.belrozo.videobox;

// Stand-in for the meeting app's background service (host); started with ACTION_START, it does nothing else here.
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PTService extends Service {
    public static final String ACTION_START = "com.belrozo.videobox.PTService.START";
    @Override public IBinder onBind(Intent intent) { return null; }
}

// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging), which no registry serves here: written
// from the app's calls. Messages and tokens are handed over in-process; there is no push server.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import java.util.HashMap;
import java.util.Map;

/**
 * Receives messages and new tokens. Started with action ACTION_MESSAGE, the intent's string extras are the
 * message data (extra "from" is the sender); with ACTION_NEW_TOKEN, extra "token" is the new token.
 */
public class FirebaseMessagingService extends Service {

    public static final String ACTION_MESSAGE = "com.google.firebase.MESSAGING_EVENT";
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_NEW_TOKEN.equals(intent.getAction())) {
            onNewToken(intent.getStringExtra("token"));
        } else if (intent != null && ACTION_MESSAGE.equals(intent.getAction())) {
            Map<String, String> data = new HashMap<>();
            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    Object v = extras.get(key);
                    if (v instanceof String && !"from".equals(key)) data.put(key, (String) v);
                }
            }
            onMessageReceived(new RemoteMessage(intent.getStringExtra("from"), data, null));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

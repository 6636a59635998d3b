package com.belrozo.videobox.util;

import android.content.Intent;
import com.belrozo.videobox.VideoBoxApplication;

/** Starts one of the app's services with an action. */
public final class ServiceStarter {
    private ServiceStarter() { }
    public static void start(String action, Class<?> service) {
        VideoBoxApplication app = VideoBoxApplication.getNonNullInstance();
        app.startService(new Intent(app, service).setAction(action));
    }
}

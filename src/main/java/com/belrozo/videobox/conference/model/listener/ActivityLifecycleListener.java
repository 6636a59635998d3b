package com.belrozo.videobox.conference.model.listener;

import us.zoom.androidlib.app.ZMActivity;

/** Told when the conference activity is created, resumed and destroyed. */
public interface ActivityLifecycleListener {
    void onActivityCreate(ZMActivity activity);
    void onActivityResume();
    void onActivityDestroy();
}

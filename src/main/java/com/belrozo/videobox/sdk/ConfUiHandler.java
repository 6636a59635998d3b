/*
 * Callbacks for UI readiness, activity attachment, visibility changes and boolean-answered action
 * requests.
 */
package com.belrozo.videobox.sdk;

import android.app.Activity;

public interface ConfUiHandler {
    void onUiReady();
    void onActivityAttached(Activity activity);
    void onConfUiVisible(boolean visible);
    boolean onActionRequested(int actionId, Activity activity);
}

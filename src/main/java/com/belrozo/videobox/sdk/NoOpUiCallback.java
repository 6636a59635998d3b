/*
 * UI handler that ignores every UI lifecycle callback and declines every requested action by
 * returning false from onActionRequested.
 */
package com.belrozo.videobox.sdk;

import android.app.Activity;

public class NoOpUiCallback implements ConfUiHandler {

    public NoOpUiCallback() {
    }

    @Override
    public void onUiReady() {

    }

    @Override
    public void onActivityAttached(Activity activity) {

    }

    @Override
    public void onConfUiVisible(boolean visible) {

    }

    @Override
    public boolean onActionRequested(int action, Activity activity) {
        return false;
    }

}

/*
 * Event listener whose callbacks do nothing and which always reports no conference as active.
 */
package com.belrozo.videobox.sdk;

public class NoOpListener implements SdkEventListener {

    public NoOpListener() {
    }

    @Override
    public void onConfStarted() {

    }

    @Override
    public boolean isConfActive() {
        return false;
    }

    @Override
    public void onConfEnded() {

    }

}

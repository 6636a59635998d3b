/*
 * Routes toolbar button clicks to one ToolbarButtonListener held by a shared bridge; setCallback
 * installs that listener or, with null, removes it.
 */
package com.belrozo.videobox.sdk;

import us.zoom.videomeetings.R;

public class ToolbarButtonBridge implements MeetingToolbarBridge {
    private ToolbarButtonListener callback;
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed bridge
     * to other threads.
     */
    private static volatile ToolbarButtonBridge instance;

    public static ToolbarButtonBridge getInstance() {
        if (instance == null) {
            synchronized (ToolbarButtonBridge.class) {
                if (instance == null) {
                    instance = new ToolbarButtonBridge();
                }
            }
        }
        return instance;
    }

    public void setCallback(ToolbarButtonListener callback) {
        this.callback = callback;
    }

    public ToolbarButtonListener getCallback() {
        return callback;
    }

    public boolean dispatchButtonClick(int buttonId) {
        // Reads the callback from the shared instance rather than from this object.
        ToolbarButtonListener callback = getInstance().getCallback();
        if (callback == null) {
            return false;
        }
        if (buttonId == R.id.btnAudio) {
            return callback.onClickAudioButton();
        }
        if (buttonId == R.id.btnVideo) {
            return callback.onClickVideoButton();
        }
        if (buttonId == R.id.btnLeave) {
            return callback.onClickEndButton();
        }
        if (buttonId == R.id.btnPList) {
            return callback.onClickParticipantsButton();
        }
        if (buttonId == R.id.btnShare) {
            return callback.onClickShareButton();
        }
        if (buttonId == R.id.btnMore) {
            return callback.onClickMoreButton();
        }
        // An id other than the six toolbar buttons, or a missing callback, yields false; otherwise
        // the listener's return value is passed back, for example onClickVideoButton() for
        // btnVideo.
        return false;
    }
}

/*
 * Declares callbacks for a conference starting and ending, and a query for whether one is active.
 */
package com.belrozo.videobox.sdk;

public interface SdkEventListener {
    void onConfStarted();

    boolean isConfActive();

    void onConfEnded();
}

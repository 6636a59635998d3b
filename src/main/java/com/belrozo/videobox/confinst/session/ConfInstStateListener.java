/*
 * Four callbacks to set up and tear down sessions and sinks. Each is keyed by the conference
 * instance type and the session type, and nothing here enforces an order between them.
 */
package com.belrozo.videobox.confinst.session;

/** Lifecycle of the per-instance sessions and sinks. */
public interface ConfInstStateListener {
    void initConfInstSession(int confinstType, int confInstSessionType);
    void initConfInstSink(int confinstType, int confInstSessionType);
    void unInitConfInstSession(int confinstType, int confInstSessionType);
    void unInitConfInstSink(int confinstType, int confInstSessionType);
}

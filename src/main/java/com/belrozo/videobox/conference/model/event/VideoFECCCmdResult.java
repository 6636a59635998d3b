/*
 * Records one FECC command result. It holds an integer command, long values for commander,
 * executive, receiver and camera index, and an integer reason code.
 */
package com.belrozo.videobox.conference.model.event;

public class VideoFECCCmdResult {

    private final int command;
    private final long riCommander;
    private final long riExecutive;
    private final long riReceiver;
    private final long riCameraIndex;
    private final int riReason;

    /**
     * Four consecutive long parameters (commander, executive, receiver, camera index) can be
     * swapped without a compile error, so call sites must keep this order. For example, passing
     * receiver before executive silently stores each value in the other's field.
     */
    public VideoFECCCmdResult(int command,
                              long riCommander,
                              long riExecutive,
                              long riReceiver,
                              long riCameraIndex,
                              int riReason) {
        this.command = command;
        this.riCommander = riCommander;
        this.riExecutive = riExecutive;
        this.riReceiver = riReceiver;
        this.riCameraIndex = riCameraIndex;
        this.riReason = riReason;
    }

    public int getCommand() {
        return command;
    }

    public long getRiCameraIndex() {
        return riCameraIndex;
    }

    public long getRiCommander() {
        return riCommander;
    }

    public long getRiExecutive() {
        return riExecutive;
    }

    public int getRiReason() {
        return riReason;
    }

    public long getRiReceiver() {
        return riReceiver;
    }

    @Override
    public String toString() {
        // Each field is printed under its own name, in constructor order, so a log line maps
        // directly onto the constructor arguments.
        return "ZmVideoFECCCmdResult{"
                + "command=" + command
                + ", riCommander=" + riCommander
                + ", riExecutive=" + riExecutive
                + ", riReceiver=" + riReceiver
                + ", riCameraIndex=" + riCameraIndex
                + ", riReason=" + riReason
                + '}';
    }
}

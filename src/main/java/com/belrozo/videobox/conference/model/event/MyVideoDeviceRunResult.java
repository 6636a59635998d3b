/*
 * Pairs a long hWnd value with an integer run type for one video device run report.
 */
package com.belrozo.videobox.conference.model.event;

public class MyVideoDeviceRunResult {

    private final long hWnd;
    private final int runType;

    public MyVideoDeviceRunResult(long hWnd, int runType) {
        this.hWnd = hWnd;
        this.runType = runType;
    }

    public int getRunType() {
        return runType;
    }

    public long getHWnd() {
        return hWnd;
    }

    @Override
    public String toString() {
        // runType appears under the label eRunType in this text.
        return "ZmMyVideoDeviceRunResult{"
                + "hWnd=" + hWnd
                + ", eRunType=" + runType
                + '}';
    }
}

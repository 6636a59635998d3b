/*
 * Reports the progress of a layout download: a layout id, an xml path, a return code and a
 * progress value. The two strings pass through ZmStringUtils.safeString before they are stored.
 */
package com.belrozo.videobox.conference.model.event;

import us.zoom.androidlib.utils.ZmStringUtils;

public class VideoLayoutDownloadResult {

    private final String layoutId;
    private final String xmlPath;
    private final int retCode;
    private final int progress;

    public VideoLayoutDownloadResult(String layoutId, String xmlPath, int retCode, int progress) {
        // safeString runs once, here, so getLayoutId and getXmlPath return its result rather than
        // the raw arguments.
        this.layoutId = ZmStringUtils.safeString(layoutId);
        this.xmlPath = ZmStringUtils.safeString(xmlPath);
        this.retCode = retCode;
        // The return code and progress are stored as given. Progress is not bounded to any range.
        this.progress = progress;
    }

    public String getLayoutId() {
        return layoutId;
    }

    public int getProgress() {
        return progress;
    }

    public int getRetCode() {
        return retCode;
    }

    public String getXmlPath() {
        return xmlPath;
    }

    @Override
    public String toString() {
        return "ZmVideoLayoutDownloadResult{"
                + "mLayoutId='" + layoutId + '\''
                + ", mXmlPath='" + xmlPath + '\''
                + ", mRetCode=" + retCode
                + ", mProgress=" + progress
                + '}';
    }
}

/*
 * Page change record holding the current page, total page count, a change type code and a page id,
 * all fixed at construction.
 */
package com.belrozo.videobox.conference.model.event;

public class WBPageChangedEvent {

    private final int currentPage;
    private final int totalPageNum;
    private final int changeType;
    private final int pageId;

    /**
     * currentPage is not checked against totalPageNum. A value such as currentPage 5 with
     * totalPageNum 3 is accepted as is.
     */
    public WBPageChangedEvent(int currentPage, int totalPageNum, int changeType, int pageId) {
        this.currentPage = currentPage;
        this.totalPageNum = totalPageNum;
        this.changeType = changeType;
        this.pageId = pageId;
    }

    public int getChangeType() {
        return changeType;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPageId() {
        return pageId;
    }

    public int getTotalPageNum() {
        return totalPageNum;
    }

    @Override
    public String toString() {
        return "ZmWBPageChangedEvent{"
                + "currentPage=" + currentPage
                + ", totalPageNum=" + totalPageNum
                + ", changeType=" + changeType
                + ", pageId=" + pageId
                + '}';
    }
}

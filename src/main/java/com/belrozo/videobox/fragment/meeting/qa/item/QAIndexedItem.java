/*
 * Q&A entry of item type 7 that also carries an index, which equals and hashCode ignore.
 */
package com.belrozo.videobox.fragment.meeting.qa.item;

import com.belrozo.videobox.confapp.qa.ZoomQAQuestion;

public class QAIndexedItem extends BaseQAItem {
    private int index;

    public QAIndexedItem(String text, ZoomQAQuestion question, int index) {
        super(text, question);
        this.itemType = 7;
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}

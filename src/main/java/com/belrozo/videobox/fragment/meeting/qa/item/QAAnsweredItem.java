/*
 * Q&A entry of item type 4 that also carries an answered flag and a count.
 */
package com.belrozo.videobox.fragment.meeting.qa.item;

import com.belrozo.videobox.confapp.qa.ZoomQAQuestion;

public class QAAnsweredItem extends BaseQAItem {
    private boolean answered;
    private int count;

    public QAAnsweredItem(String text, ZoomQAQuestion question, boolean revealed, int count) {
        super(text, question);
        this.itemType = 4;
        // The revealed argument is stored as the answered flag returned by isAnswered.
        this.answered = revealed;
        this.count = count;
    }

    public int getCount() {
        return this.count;
    }

    public boolean isAnswered() {
        return this.answered;
    }
}

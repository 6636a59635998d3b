/*
 * Q&A entry of item type 5 with no fields beyond the base text and question.
 */
package com.belrozo.videobox.fragment.meeting.qa.item;

import com.belrozo.videobox.confapp.qa.ZoomQAQuestion;

public class QAStatusItem extends BaseQAItem {


    public QAStatusItem(String text, ZoomQAQuestion question) {
        super(text, question);
        this.itemType = 5;
    }


}

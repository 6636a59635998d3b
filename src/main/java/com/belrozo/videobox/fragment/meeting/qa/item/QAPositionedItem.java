/*
 * Q&A entry of item type 3 that carries a position, which it adds to equality and hashing.
 */
package com.belrozo.videobox.fragment.meeting.qa.item;

import com.belrozo.videobox.confapp.qa.ZoomQAQuestion;

public class QAPositionedItem extends BaseQAItem {

    private int position;

    public QAPositionedItem(String text, ZoomQAQuestion question, int position) {
        super(text, question);
        this.itemType = 3;
        this.position = position;

    }

    /**
     * Position takes part in equals and hashCode, so changing it while the item sits in a hashed
     * collection leaves it under its old hash.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return this.position;
    }


    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        // Compares the exact class first, then type and text through super.equals, and finally
        // position.
        if (object == null || QAPositionedItem.class != object.getClass()) {
            return false;
        }
        if (!super.equals(object)) {
            return false;
        }
        QAPositionedItem that = (QAPositionedItem) object;
        return position == that.position;
    }


    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + position;
        return result;
    }
}

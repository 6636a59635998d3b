/*
 * Base list entry for the Q&A views, holding a display text, the related question and an item type
 * that each subclass sets in its constructor. Equality and hashing use the type and text only.
 */
package com.belrozo.videobox.fragment.meeting.qa.item;

import com.belrozo.videobox.confapp.qa.ZoomQAQuestion;

import us.zoom.androidlib.widget.recyclerview.ZMMultiItemEntity;

public abstract class BaseQAItem  implements ZMMultiItemEntity {
    /**
     * Set by each subclass constructor and returned by getItemType; the base constructor leaves it
     * at 0.
     */
    protected int itemType;
    private String text;
    private ZoomQAQuestion question;

    public BaseQAItem(String text, ZoomQAQuestion question) {
        this.text = text;
        this.question = question;

    }

    public ZoomQAQuestion getQuestion() {
        return this.question;
    }



    public String getText() {
        return text;
    }


    /**
     * The question is not compared, so two items of the same class and type with equal text are
     * equal even if their questions differ.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        BaseQAItem that = (BaseQAItem) object;

        if (itemType != that.itemType) {
            return false;
        }
        return (text != null ? text.equals(that.text) : that.text == null);
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    /**
     * Built from the same fields as equals, with a null text hashing as 0, so equal items hash
     * alike.
     */
    @Override
    public int hashCode() {
        int result = (text != null ? text.hashCode() : 0);
        result = 31 * result + (int)itemType;
        return result;
    }
}

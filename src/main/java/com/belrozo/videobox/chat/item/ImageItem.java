/*
 * Chat list item with type code 22 adding optional text, a flagged flag, a position and a checked
 * flag to the base fields. Its constructors form a chain, each adding one argument and defaulting
 * the rest (text null, flagged false, level 0, position -1, checked false) until the
 * eight-argument form stores them all. After construction only text and checked can change;
 * flagged and position stay fixed.
 */
package com.belrozo.videobox.chat.item;

import com.belrozo.videobox.Answer;

public class ImageItem extends AbstractChatItem {

    private String text = null;

    boolean flagged = false;

    /**
     * -1 is what getPosition returns when no position was supplied.
     */
    private int position = -1;

    private boolean checked = false;

    public ImageItem(String title) {
        this(title, null, null);
    }

    public ImageItem(String title, Answer answer) {
        this(title, answer, null);
    }

    public ImageItem(String title, Answer answer, String subtitle) {
        // The argument order shifts here: text is inserted as the second argument, before answer.
        this(title, null, answer, subtitle);
    }

    public ImageItem(String title, String text, Answer answer, String subtitle) {
        this(title, text, answer, subtitle, false);
    }

    public ImageItem(String title, String text, Answer answer, String subtitle, boolean flagged) {
        this(title, text, answer, subtitle, flagged, 0);
    }

    public ImageItem(String title, String text, Answer answer, String subtitle, boolean flagged, int level) {
        this(title, text, answer, subtitle, flagged, level, -1);
    }

    public ImageItem(String title, String text, Answer answer, String subtitle, boolean flagged, int level, int position) {
        this(title, text, answer, subtitle, flagged, level, position, false);
    }

    /**
     * Parameters after subtitle run flagged, level, position, checked; itemType is set after super
     * to replace the base default.
     */
    public ImageItem(String title, String text, Answer answer, String subtitle, boolean flagged, int level, int position, boolean checked) {
        super(title, answer, subtitle);
        this.itemType = 22;
        this.text = text;
        this.flagged = flagged;
        this.level = level;
        this.position = position;
        this.checked = checked;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return this.text;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getPosition() {
        return this.position;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public boolean isFlagged() {
        return this.flagged;
    }

}

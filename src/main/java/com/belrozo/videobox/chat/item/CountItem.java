/*
 * Chat list item with type code 7 that carries a count and a visibility flag, starting at 0 and
 * false. Constructors chain down to the five-argument form, filling missing arguments with null,
 * count 0 and level 0.
 */
package com.belrozo.videobox.chat.item;

import com.belrozo.videobox.Answer;

public class CountItem extends AbstractChatItem {

    boolean visible = false;

    private int count = 0;

    public CountItem(String title) {
        this(title, null);
    }

    /**
     * Passes count 0 straight to the four-argument form, the same result as going through the
     * three-argument one.
     */
    public CountItem(String title, Answer answer) {
        this(title, answer, null, 0);
    }

    public CountItem(String title, Answer answer, String subtitle) {
        this(title, answer, subtitle, 0);
    }

    public CountItem(String title, Answer answer, String subtitle, int count) {
        this(title, answer, subtitle, count, 0);
    }

    public CountItem(String title, Answer answer, String subtitle, int count, int level) {
        super(title, answer, subtitle);
        this.itemType = 7;
        this.count = count;
        this.level = level;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return this.visible;
    }

    /**
     * Stored as given, with no range check.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return this.count;
    }

}

/*
 * Chat list item with type code 2 adding a label, a second level value and its own selected flag.
 * The label and both levels are set once by the six-argument constructor; the short forms use
 * null, 0 and 0.
 */
package com.belrozo.videobox.chat.item;

import com.belrozo.videobox.Answer;

public class TextItem extends AbstractChatItem {

    private String label;

    private int level2 = 0;

    boolean selected2 = false;

    public TextItem(String title) {
        this(title, null);
    }

    public TextItem(String title, Answer answer) {
        this(title, answer, null);
    }

    public TextItem(String title, Answer answer, String subtitle) {
        this(title, answer, subtitle, null, 0, 0);
    }

    public TextItem(String title, Answer answer, String subtitle, String label, int level, int level2) {
        super(title, answer, subtitle);
        this.label = label;
        this.itemType = 2;
        this.level = level;
        this.level2 = level2;
    }

    public String getLabel() {
        return this.label;
    }

    public int getLevel2() {
        return level2;
    }

    /**
     * Writes selected2 in this class, not the base class's private selected field, so isSelected
     * reflects only this setter.
     */
    public void setSelected(boolean selected) {
        this.selected2 = selected;
    }

    public boolean isSelected() {
        return this.selected2;
    }

}

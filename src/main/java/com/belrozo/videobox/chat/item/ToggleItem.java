/*
 * Chat list item with type code 8, a level set at construction, and a toggled flag that starts
 * false and changes only through setToggled.
 */
package com.belrozo.videobox.chat.item;

import com.belrozo.videobox.Answer;

public class ToggleItem extends AbstractChatItem {

    boolean toggled = false;

    public ToggleItem(String title) {
        this(title, null);
    }

    public ToggleItem(String title, Answer answer) {
        this(title, answer, null);
    }

    public ToggleItem(String title, Answer answer, String subtitle) {
        this(title, answer, subtitle, 0);
    }

    /**
     * The shorter forms reach this one with level 0.
     */
    public ToggleItem(String title, Answer answer, String subtitle, int level) {
        super(title, answer, subtitle);
        this.itemType = 8;
        this.level = level;
    }

    public void setToggled(boolean toggled) {
        this.toggled = toggled;
    }

    public boolean isToggled() {
        return this.toggled;
    }

}

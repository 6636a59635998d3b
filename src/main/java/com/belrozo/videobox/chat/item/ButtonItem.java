/*
 * Chat list item with type code 1 and an enabled flag that starts false; the shorter constructors
 * fill in a null answer, a null subtitle and level 0 before reaching the four-argument one.
 */
package com.belrozo.videobox.chat.item;

import com.belrozo.videobox.Answer;

public class ButtonItem extends AbstractChatItem {

    boolean enabled = false;

    public ButtonItem(String title) {
        this(title, null);
    }

    public ButtonItem(String title, Answer answer) {
        this(title, answer, null);
    }

    public ButtonItem(String title, Answer answer, String subtitle) {
        this(title, answer, subtitle, 0);
    }

    public ButtonItem(String title, Answer answer, String subtitle, int level) {
        // itemType is assigned after super so it replaces the base default of -1.
        super(title, answer, subtitle);
        this.itemType = 1;
        this.level = level;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

}

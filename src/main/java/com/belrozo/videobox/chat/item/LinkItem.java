/*
 * Chat list item with type code 3 carrying a label, a score and an active flag. Label, level and
 * score are set once through the six-argument constructor; only active can change afterwards.
 */
package com.belrozo.videobox.chat.item;

import com.belrozo.videobox.Answer;

public class LinkItem extends AbstractChatItem {

    private String label;

    private int score = 0;

    boolean active = false;

    public LinkItem(String title) {
        this(title, null);
    }

    public LinkItem(String title, Answer answer) {
        this(title, answer, null);
    }

    public LinkItem(String title, Answer answer, String subtitle) {
        this(title, answer, subtitle, null, 0, 0);
    }

    /**
     * Arguments after subtitle run label, level, score; the three-argument form passes null, 0 and
     * 0.
     */
    public LinkItem(String title, Answer answer, String subtitle, String label, int level, int score) {
        super(title, answer, subtitle);
        this.label = label;
        this.itemType = 3;
        this.level = level;
        this.score = score;
    }

    public String getLabel() {
        return this.label;
    }

    public int getScore() {
        return this.score;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return this.active;
    }

}

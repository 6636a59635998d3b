/*
 * Base model for rows of a multi-type chat list. Each item holds a title, an optional Answer and
 * subtitle, plus a numeric item type, a nesting level and an expanded flag. Subclasses call a
 * constructor here and then overwrite itemType with their own fixed code, which getItemType
 * reports to the list through ZMMultiItemEntity. Equality and hashing look only at the runtime
 * class, the item type and the answer, so two items differing only in title compare equal.
 */
package com.belrozo.videobox.chat.item;

import java.util.Objects;

import com.belrozo.videobox.Answer;

import us.zoom.androidlib.widget.recyclerview.ZMMultiItemEntity;

public abstract class AbstractChatItem implements ZMMultiItemEntity {

    private String title;

    private Answer answer;

    private String subtitle;

    /**
     * Stays -1 only until a subclass constructor assigns its own code; each subclass shown sets
     * one after calling super.
     */
    protected int itemType = -1;

    protected int level = 0;

    private boolean selected = false;

    private boolean expanded = false;

    public AbstractChatItem(String title) {
        this(title, null, null);
    }

    public AbstractChatItem(String title, Answer answer) {
        this(title, answer, null);
    }

    public AbstractChatItem(String title, Answer answer, String subtitle) {
        this.title = title;
        this.answer = answer;
        this.subtitle = subtitle;
    }

    /**
     * True for the same object, or for objects of exactly the same runtime class with equal
     * itemType and answers that are both null or Objects.equals; title, subtitle, level and flags
     * are ignored.
     */
    @Override
    public boolean equals(Object o) {
        boolean b = true;
        if (this == o) {
            b = true;
        } else if (o == null || getClass() != o.getClass()) {
            b = false;
        } else {
            AbstractChatItem item = (AbstractChatItem) o;
            if (this.itemType != item.itemType) {
                b = false;
            } else {
                b = Objects.equals(answer, item.answer);
            }
        }
        return b;
    }

    /**
     * Combines the two fields equals compares, e.g. answer hash 5 and itemType 1 gives 31*5+1 =
     * 156; a null answer contributes 0, so the hash is just itemType.
     */
    @Override
    public int hashCode() {
        int result = (answer != null ? answer.hashCode() : 0);
        result = 31 * result + itemType;
        return result;
    }

    @Override
    public int getItemType() {
        return this.itemType;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Answer getAnswer() {
        return this.answer;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getLevel() {
        return this.level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    public void setExpanded(boolean expand) {
        this.expanded = expand;
    }

}

/*
 * Chat list item with type code 6 that adds a name and a size, both fixed after construction.
 */
package com.belrozo.videobox.chat.item;

import com.belrozo.videobox.Answer;

public class NamedItem extends AbstractChatItem {

    private String name;

    private int size = 0;

    public NamedItem(String title) {
        this(title, null);
    }

    public NamedItem(String title, Answer answer) {
        this(title, answer, null);
    }

    public NamedItem(String title, Answer answer, String subtitle) {
        this(title, answer, subtitle, null, 0, 0);
    }

    /**
     * Arguments after subtitle run name, level, size; the short forms default to a null name,
     * level 0 and size 0.
     */
    public NamedItem(String title, Answer answer, String subtitle, String name, int level, int size) {
        super(title, answer, subtitle);
        this.name = name;
        this.itemType = 6;
        this.level = level;
        this.size = size;
    }

    public String getName() {
        return this.name;
    }

    public int getSize() {
        return this.size;
    }

}

/*
 * Chat list item with type code 5 holding a level and a height and width that have getters but no
 * setters, so they come only from the six-argument constructor.
 */
package com.belrozo.videobox.chat.item;

import com.belrozo.videobox.Answer;

public class CounterItem extends AbstractChatItem {

    private int width = 0;

    private int height = 0;

    public CounterItem(String title) {
        this(title, null);
    }

    public CounterItem(String title, Answer answer) {
        this(title, answer, null);
    }

    public CounterItem(String title, Answer answer, String subtitle) {
        this(title, answer, subtitle, 0, 0, 0);
    }

    /**
     * Parameters run level, height, width, while the fields are declared width then height, so
     * callers must pass height first.
     */
    public CounterItem(String title, Answer answer, String subtitle, int level, int height, int width) {
        super(title, answer, subtitle);
        itemType = 5;
        this.level = level;
        this.height = height;
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

}

/*
 * Chat list item with type code 20 holding a name, a size and a count that can only be set through
 * the full constructor.
 */
package com.belrozo.videobox.chat.item;

import com.belrozo.videobox.Answer;

public class FileItem extends AbstractChatItem {

    private String name;

    private int size = -1;

    private int count;

    public FileItem(String title) {
        this(title, null, null);
    }

    public FileItem(String title, Answer answer) {
        this(title, answer, null);
    }

    public FileItem(String title, Answer answer, String subtitle) {
        // The short forms use a null name and -1 for both size and count, so their callers get -1
        // from getSize and getCount rather than 0.
        this(title, answer, subtitle, null, -1, -1);
    }

    public FileItem(String title, Answer answer, String subtitle, String name, int size, int count) {
        super(title, answer, subtitle);
        itemType = 20;
        this.size = size;
        this.name = name;
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public int getSize() {
        return size;
    }

    public int getCount() {
        return count;
    }

}

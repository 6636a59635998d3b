/*
 * Chat list item with type code 25 and no extra state; all constructors reach the three-argument
 * one, which sets that code after the base constructor.
 */
package com.belrozo.videobox.chat.item;

import com.belrozo.videobox.Answer;

public class PlaceholderItem extends AbstractChatItem {

    public PlaceholderItem(String title) {
        this(title, null, null);
    }

    public PlaceholderItem(String title, Answer answer) {
        this(title, answer, null);
    }

    public PlaceholderItem(String title, Answer answer, String subtitle) {
        super(title, answer, subtitle);
        itemType = 25;
    }

}

/*
 * Chat list item with type code 9 and no fields of its own; every constructor ends at the
 * three-argument one, which sets that code after the base constructor.
 */
package com.belrozo.videobox.chat.item;

import com.belrozo.videobox.Answer;

public class HeaderItem extends AbstractChatItem {

    public HeaderItem(String title) {
        this(title, null);
    }

    public HeaderItem(String title, Answer answer) {
        this(title, answer, null);
    }

    public HeaderItem(String title, Answer answer, String subtitle) {
        super(title, answer, subtitle);
        itemType = 9;
    }

}

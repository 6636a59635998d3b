/*
 * Chat list item with type code 21 and no extra state; the one- and two-argument constructors pass
 * nulls to the three-argument one, which sets the code.
 */
package com.belrozo.videobox.chat.item;

import com.belrozo.videobox.Answer;

public class SeparatorItem extends AbstractChatItem {

    public SeparatorItem(String title) {
        this(title, null, null);
    }

    public SeparatorItem(String title, Answer answer) {
        this(title, answer, null);
    }

    public SeparatorItem(String title, Answer answer, String subtitle) {
        super(title, answer, subtitle);
        itemType = 21;
    }

}

/*
 * Chat list item with type code 24 wrapping a list of strings.
 */
package com.belrozo.videobox.chat.item;

import java.util.ArrayList;
import java.util.List;

import com.belrozo.videobox.Answer;

public class StringListItem extends AbstractChatItem {

    List<String> items = new ArrayList<String>();

    public StringListItem(String title, Answer answer, String subtitle, List<String> items) {
        super(title, answer, subtitle);
        itemType = 24;
        // Keeps the caller's list reference, so getItems returns that same list, or null if null
        // was passed.
        this.items = items;
    }

    public List<String> getItems() {
        return items;
    }

}

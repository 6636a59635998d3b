/*
 * Chat list item with type code 23 that holds a SparseArray of strings and an index, both given by
 * its only constructor.
 */
package com.belrozo.videobox.chat.item;

import android.util.SparseArray;

import com.belrozo.videobox.Answer;

public class SparseStringItem extends AbstractChatItem {

    private SparseArray<String> sparseItems = new SparseArray<String>();

    int index = -1;

    public SparseStringItem(String title, Answer answer, String subtitle, SparseArray<String> sparseItems, int index) {
        super(title, answer, subtitle);
        itemType = 23;
        // Replaces the initial empty array with the caller's reference, which getSparseItems
        // returns as the same object, or null if null was passed.
        this.sparseItems = sparseItems;
        this.index = index;
    }

    public SparseArray<String> getSparseItems() {
        return sparseItems;
    }

    public int getIndex() {
        return index;
    }

}

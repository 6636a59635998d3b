/*
 * Chat list item with type code 4 holding a rating and a maximum rating fixed at construction; the
 * short constructors set level, rating and maximum all to 0.
 */
package com.belrozo.videobox.chat.item;

import com.belrozo.videobox.Answer;

public class RatingItem extends AbstractChatItem {

    private int rating = 0;

    private int maxRating = 0;

    public RatingItem(String title) {
        this(title, null);
    }

    public RatingItem(String title, Answer answer) {
        this(title, answer, null);
    }

    public RatingItem(String title, Answer answer, String subtitle) {
        this(title, answer, subtitle, 0, 0, 0);
    }

    /**
     * Arguments after subtitle run level, rating, maxRating; nothing here ties rating to
     * maxRating, so callers must keep the two consistent.
     */
    public RatingItem(String title, Answer answer, String subtitle, int level, int rating, int maxRating) {
        super(title, answer, subtitle);
        itemType = 4;
        this.level = level;
        this.rating = rating;
        this.maxRating = maxRating;
    }

    public int getMaxRating() {
        return maxRating;
    }

    public int getRating() {
        return rating;
    }

}

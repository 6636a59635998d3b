// Stand-in for SmileRating (com.hsalf.smilerating, smiley rating bar), which no registry serves: a row of five
// tappable faces, TERRIBLE to GREAT. A tap selects that face (highlighted) and calls the smiley listener with the
// face and the rating listener with its level 1..5; the flag says the face was already selected.
package com.hsalf.smilerating;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SmileRating extends LinearLayout {
    public static final int NONE = -1;
    public static final int TERRIBLE = 0;
    public static final int BAD = 1;
    public static final int OKAY = 2;
    public static final int GOOD = 3;
    public static final int GREAT = 4;

    public interface OnSmileySelectionListener {
        void onSmileySelected(int smiley, boolean reselected);
    }

    public interface OnRatingSelectedListener {
        void onRatingSelected(int level, boolean reselected);
    }

    private static final String[] FACES = {"\uD83D\uDE2B", "\uD83D\uDE41", "\uD83D\uDE10", "\uD83D\uDE42", "\uD83D\uDE00"};
    private static final String[] NAMES = {"Terrible", "Bad", "Okay", "Good", "Great"};
    private static final int SELECTED = Color.parseColor("#FFC107");
    private static final int UNSELECTED = Color.parseColor("#9E9E9E");

    private int selected = NONE;
    private OnSmileySelectionListener smileyListener;
    private OnRatingSelectedListener ratingListener;

    public SmileRating(Context context) {
        this(context, null);
    }

    public SmileRating(Context context, AttributeSet attrs) {
        // The attributes in attrs are only passed to LinearLayout; none of the library's own
        // rating attributes are read, so the colours and the text faces below are fixed.
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = TERRIBLE; i <= GREAT; i++) {
            final int smiley = i;
            TextView face = new TextView(context);
            face.setGravity(Gravity.CENTER);
            face.setText(FACES[i] + "\n" + NAMES[i]);
            face.setTextColor(UNSELECTED);
            face.setTextSize(14f);
            face.setPadding(8, 16, 8, 16);
            face.setOnClickListener(v -> select(smiley));
            addView(face, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    public void setOnSmileySelectionListener(OnSmileySelectionListener listener) {
        smileyListener = listener;
    }

    public void setOnRatingSelectedListener(OnRatingSelectedListener listener) {
        ratingListener = listener;
    }

    private void select(int smiley) {
        boolean reselected = smiley == selected;
        selected = smiley;
        for (int i = 0; i < getChildCount(); i++) {
            TextView face = (TextView) getChildAt(i);
            face.setTextColor(i == smiley ? SELECTED : UNSELECTED);
            face.setTypeface(null, i == smiley ? Typeface.BOLD : Typeface.NORMAL);
        }
        if (smileyListener != null) smileyListener.onSmileySelected(smiley, reselected);
        if (ratingListener != null) ratingListener.onRatingSelected(smiley + 1, reselected);
    }
}

/*
 * Builds a two-state drawable for option marks. When checked, the mark is filled and outlined in
 * the accent colour. In any other state it is filled with the secondary background and outlined in
 * the secondary text colour. Sizes are given in dp and scaled by screen density.
 */
package com.talsano.surveys.presentation.theming;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.talsano.surveys.entities.ThemeColorScheme;

/** Round option mark: an accent-filled circle when checked, an outlined one when not. */
public class TalsanoCheckboxSingleDrawable extends StateListDrawable {

    public TalsanoCheckboxSingleDrawable(Context context, ThemeColorScheme colorScheme) {
        this(context, colorScheme, GradientDrawable.OVAL);
    }

    protected TalsanoCheckboxSingleDrawable(Context context, ThemeColorScheme colorScheme, int shape) {
        float density = context.getResources().getDisplayMetrics().density;
        // The checked state is added first because a state list uses the first matching entry, and
        // the empty set matches every state.
        addState(new int[]{android.R.attr.state_checked},
                mark(shape, density, colorScheme.accent, colorScheme.accent));
        addState(new int[]{}, mark(shape, density, colorScheme.backgroundSecondary, colorScheme.textSecondary));
    }

    private static GradientDrawable mark(int shape, float density, int fill, int stroke) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(shape);
        if (shape == GradientDrawable.RECTANGLE) {
            drawable.setCornerRadius(3 * density);
        }
        drawable.setColor(fill);
        drawable.setStroke(Math.round(2 * density), stroke);
        // 20 dp square: at density 2.0 that is 40 px, with a 4 px outline.
        int size = Math.round(20 * density);
        drawable.setSize(size, size);
        return drawable;
    }
}

/*
 * Colours option text by state: the first matching entry wins, so state_selected gives the primary
 * colour and the empty state set matches everything else.
 */
package com.talsano.surveys.presentation.theming;

import android.content.res.ColorStateList;

import com.talsano.surveys.entities.ThemeColorScheme;

/** Option text colour: primary while selected, secondary otherwise. */
public class SelectableTextColorStates extends ColorStateList {
    public SelectableTextColorStates(ThemeColorScheme colorScheme) {
        super(new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{colorScheme.textPrimary, colorScheme.textSecondary});
    }
}

/*
 * Reuses the round option mark's states and colours but passes a rectangle shape, which the parent
 * draws with slightly rounded corners.
 */
package com.talsano.surveys.presentation.theming;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

import com.talsano.surveys.entities.ThemeColorScheme;

/** Square option mark of multiple-choice questions. */
public class TalsanoCheckboxMultiDrawable extends TalsanoCheckboxSingleDrawable {
    public TalsanoCheckboxMultiDrawable(Context context, ThemeColorScheme colorScheme) {
        super(context, colorScheme, GradientDrawable.RECTANGLE);
    }
}

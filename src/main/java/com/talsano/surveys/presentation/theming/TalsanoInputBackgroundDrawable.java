package com.talsano.surveys.presentation.theming;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

import com.talsano.surveys.entities.ThemeColorScheme;

/** Background of the comment field: a rounded box outlined in the secondary text colour. */
public class TalsanoInputBackgroundDrawable extends GradientDrawable {
    public TalsanoInputBackgroundDrawable(Context context, ThemeColorScheme colorScheme) {
        float density = context.getResources().getDisplayMetrics().density;
        setCornerRadius(4 * density);
        setColor(colorScheme.backgroundSecondary);
        setStroke(Math.round(density), colorScheme.textSecondary);
    }
}

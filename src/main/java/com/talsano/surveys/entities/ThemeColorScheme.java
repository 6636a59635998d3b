/*
 * Resolves the four survey-screen colours from the given Context into plain ints. The question
 * screens, option marks and text colour states then read these ints instead of looking up
 * resources themselves.
 */
package com.talsano.surveys.entities;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.talsano.surveys.R;

/** Colours of the survey screens, taken from the talsano_* colour resources. */
public class ThemeColorScheme {
    public final int backgroundSecondary;
    public final int textPrimary;
    public final int textSecondary;
    public final int accent;

    public ThemeColorScheme(Context context) {
        // ContextCompat resolves each colour against the context, so the values depend on which
        // context the caller passes.
        backgroundSecondary = ContextCompat.getColor(context, R.color.talsano_background_secondary);
        textPrimary = ContextCompat.getColor(context, R.color.talsano_text_primary);
        textSecondary = ContextCompat.getColor(context, R.color.talsano_text_secondary);
        accent = ContextCompat.getColor(context, R.color.talsano_accent);
    }
}

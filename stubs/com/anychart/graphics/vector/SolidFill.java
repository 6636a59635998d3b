// Stand-in for AnyChart for Android (com.anychart), which no registry serves here: written from the app's calls,
// with only the members they use; the chart keeps its settings and data and AnyChartView draws them plainly.
package com.anychart.graphics.vector;

import android.graphics.Color;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A fill of one colour; colours are "#rrggbb", an Android colour name, "gold", or "anychart.color.darken(c)". */
public class SolidFill {

    private static final Pattern DARKEN = Pattern.compile("anychart\\.color\\.darken\\((.+)\\)");

    private final int color;

    public SolidFill(String color, Number opacity) {
        int c = parse(color);
        this.color = Color.argb(Math.round(255 * (opacity == null ? 1f : opacity.floatValue())), Color.red(c), Color.green(c), Color.blue(c));
    }

    public int getColor() {
        return color;
    }

    public static int parse(String color) {
        String s = color == null ? "" : color.trim();
        Matcher m = DARKEN.matcher(s);
        if (m.matches()) {
            int c = parse(m.group(1));
            return Color.rgb(Color.red(c) * 7 / 10, Color.green(c) * 7 / 10, Color.blue(c) * 7 / 10);
        }
        if (s.toLowerCase(Locale.ROOT).equals("gold")) return Color.rgb(255, 215, 0);
        try {
            return Color.parseColor(s);
        } catch (IllegalArgumentException e) {
            return Color.GRAY;
        }
    }
}

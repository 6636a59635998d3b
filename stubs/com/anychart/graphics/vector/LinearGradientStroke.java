// Stand-in for AnyChart for Android (com.anychart), which no registry serves here: written from the app's calls,
// with only the members they use; the chart keeps its settings and data and AnyChartView draws them plainly.
package com.anychart.graphics.vector;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.RectF;
import android.graphics.Shader;

/** A stroke whose colour runs through its keys along a line at the given angle across the drawn area. */
public class LinearGradientStroke {

    private final double angle;
    private final GradientKey[] keys;
    private final double opacity;

    public LinearGradientStroke(Number angle, Boolean keepAngle, GradientKey[] keys, Object mode, Number opacity,
                                Boolean strokeLineJoinRound, Number thickness, Number dash) {
        this.angle = angle == null ? 0 : angle.doubleValue();
        this.keys = keys == null ? new GradientKey[0] : keys;
        this.opacity = opacity == null ? 1 : opacity.doubleValue();
    }

    /** The gradient across the given area; keys with offsets past 1 are read as percent. */
    public Shader shader(RectF area) {
        if (keys.length == 0) return null;
        double max = 0;
        for (GradientKey k : keys) max = Math.max(max, k.offset);
        int[] colors = new int[Math.max(2, keys.length)];
        float[] stops = new float[colors.length];
        for (int i = 0; i < colors.length; i++) {
            GradientKey k = keys[Math.min(i, keys.length - 1)];
            int c = SolidFill.parse(k.color);
            colors[i] = Color.argb((int) Math.round(255 * k.opacity * opacity), Color.red(c), Color.green(c), Color.blue(c));
            stops[i] = keys.length == 1 ? i : (float) (max > 1 ? k.offset / 100.0 : k.offset);
        }
        for (int i = 1; i < stops.length; i++) stops[i] = Math.max(stops[i], stops[i - 1]);
        double a = Math.toRadians(angle);
        float dx = (float) Math.cos(a) * area.width() / 2f, dy = (float) Math.sin(a) * area.height() / 2f;
        return new LinearGradient(area.centerX() - dx, area.centerY() + dy, area.centerX() + dx, area.centerY() - dy,
                colors, stops, Shader.TileMode.CLAMP);
    }
}

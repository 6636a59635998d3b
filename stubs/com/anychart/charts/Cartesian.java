// Stand-in for AnyChart for Android (com.anychart), which no registry serves here: written from the app's calls,
// with only the members they use; the chart keeps its settings and data and AnyChartView draws them plainly.
package com.anychart.charts;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import com.anychart.chart.common.dataentry.DataEntry;
import com.anychart.core.Chart;
import com.anychart.core.cartesian.series.Base;
import com.anychart.data.Mapping;
import com.anychart.enums.Orientation;
import com.anychart.scales.Linear;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Columns and lines over named categories. Columns on the chart's own value scale stack when it stacks by
 * value; a series given its own scale is drawn against it. Extra axes show their scales beside the plot.
 */
public class Cartesian extends Chart {

    private final Linear yScale = Linear.instantiate();
    private final Map<Integer, com.anychart.core.axes.Linear> yAxes = new TreeMap<>();
    private final Map<Integer, com.anychart.core.axes.Linear> xAxes = new TreeMap<>();
    private final List<Base> series = new ArrayList<>();
    private boolean crosshair;
    private Float touchX;

    public Linear yScale() {
        return yScale;
    }

    public com.anychart.core.axes.Linear yAxis(Number index) {
        return axis(yAxes, index);
    }

    public com.anychart.core.axes.Linear xAxis(Number index) {
        return axis(xAxes, index);
    }

    private static com.anychart.core.axes.Linear axis(Map<Integer, com.anychart.core.axes.Linear> axes, Number index) {
        com.anychart.core.axes.Linear a = axes.get(index.intValue());
        if (a == null) {
            a = new com.anychart.core.axes.Linear();
            axes.put(index.intValue(), a);
        }
        return a;
    }

    public Base column(Mapping mapping) {
        Base s = new Base(true, mapping);
        series.add(s);
        return s;
    }

    public Base line(Mapping mapping) {
        Base s = new Base(false, mapping);
        series.add(s);
        return s;
    }

    /** Shows a cross-hair at the touched category. */
    public void crosshair(Boolean enabled) {
        crosshair = enabled;
    }

    @Override
    public boolean onTouch(float x, float y, boolean released) {
        if (!crosshair) return false;
        touchX = released ? null : x;
        return true;
    }

    private double[] defaultRange(List<String> categories) {
        double lo = 0, hi = 0;
        for (String c : categories) {
            double pos = 0, neg = 0;
            for (Base s : series) {
                if (s.getYScale() != null) continue;
                double v = valueAt(s, c);
                if (s.isColumn() && yScale.isStacked()) { if (v >= 0) pos += v; else neg += v; }
                else { lo = Math.min(lo, v); hi = Math.max(hi, v); }
            }
            lo = Math.min(lo, neg);
            hi = Math.max(hi, pos);
        }
        return yScale.range(lo, hi);
    }

    private static double valueAt(Base s, String category) {
        for (DataEntry e : s.getMapping().rows()) {
            if (category.equals(String.valueOf(e.getValue("x")))) return number(e.getValue("value"));
        }
        return 0;
    }

    private static float toY(RectF plot, double[] range, double v) {
        return (float) (plot.bottom - (v - range[0]) / (range[1] - range[0]) * plot.height());
    }

    @Override
    protected void drawPlot(Canvas canvas, RectF area, float d, Paint paint) {
        LinkedHashMap<String, Boolean> names = new LinkedHashMap<>();
        for (Base s : series) for (DataEntry e : s.getMapping().rows()) names.put(String.valueOf(e.getValue("x")), true);
        List<String> categories = new ArrayList<>(names.keySet());
        double[] range = defaultRange(categories);
        List<com.anychart.core.axes.Linear> left = new ArrayList<>();
        left.add(yAxis(0));
        for (Map.Entry<Integer, com.anychart.core.axes.Linear> a : yAxes.entrySet()) {
            // Each extra y axis not set to the bottom is drawn to the left of the plot, one 40 dp
            // column apiece, even one oriented to the right, which AnyChart would place on the
            // right side.
            if (a.getKey() != 0 && a.getValue().getOrientation() != Orientation.BOTTOM) left.add(a.getValue());
        }
        List<com.anychart.core.axes.Linear> bottom = new ArrayList<>();
        for (Map.Entry<Integer, com.anychart.core.axes.Linear> a : xAxes.entrySet()) if (a.getKey() != 0) bottom.add(a.getValue());
        RectF plot = new RectF(area.left + left.size() * 40 * d, area.top, area.right, area.bottom - (1 + bottom.size()) * 16 * d);
        paint.setTextSize(10 * d);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(d);
        paint.setColor(Color.rgb(230, 230, 230));
        double step = yScale.tickInterval(range);
        for (double v = Math.ceil(range[0] / step) * step; v <= range[1] + 1e-9; v += step) {
            canvas.drawLine(plot.left, toY(plot, range, v), plot.right, toY(plot, range, v), paint);
        }
        paint.setStyle(Paint.Style.FILL);
        int n = Math.max(1, categories.size());
        float band = plot.width() / n;
        int columns = 0;
        for (Base s : series) if (s.isColumn()) columns++;
        int slots = yScale.isStacked() ? 1 : Math.max(1, columns);
        for (int c = 0; c < categories.size(); c++) {
            double pos = 0, neg = 0;
            int slot = 0;
            for (int i = 0; i < series.size(); i++) {
                Base s = series.get(i);
                if (!s.isColumn()) continue;
                double[] r = s.getYScale() != null ? s.getYScale().range(range[0], range[1]) : range;
                double v = valueAt(s, categories.get(c)) * phase;
                double base = 0;
                if (yScale.isStacked() && s.getYScale() == null) { base = v >= 0 ? pos : neg; if (v >= 0) pos += v; else neg += v; }
                float w = band * 0.6f / slots;
                float x0 = plot.left + c * band + band * 0.2f + (yScale.isStacked() ? 0 : slot++ * w);
                paint.setColor(PALETTE[i % PALETTE.length]);
                float ya = toY(plot, r, base), yb = toY(plot, r, base + v);
                canvas.drawRect(x0, Math.min(ya, yb), x0 + w, Math.max(ya, yb), paint);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * d);
        for (int i = 0; i < series.size(); i++) {
            Base s = series.get(i);
            if (s.isColumn()) continue;
            double[] r = s.getYScale() != null ? s.getYScale().range(range[0], range[1]) : range;
            Path path = new Path();
            for (int c = 0; c < categories.size(); c++) {
                float x = plot.left + (c + 0.5f) * band, y = toY(plot, r, valueAt(s, categories.get(c)) * phase);
                if (c == 0) path.moveTo(x, y); else path.lineTo(x, y);
            }
            paint.setColor(PALETTE[i % PALETTE.length]);
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.RIGHT);
        for (int a = 0; a < left.size(); a++) {
            com.anychart.core.axes.Linear axis = left.get(a);
            double[] r = axis.getScale() != null ? axis.getScale().range(range[0], range[1]) : range;
            double st = axis.getScale() != null ? axis.getScale().tickInterval(r) : step;
            float x = plot.left - 4 * d - a * 40 * d;
            for (double v = Math.ceil(r[0] / st) * st; v <= r[1] + 1e-9; v += st) {
                // The titles and the label padding set on these axes are not applied here, while
                // AnyChart draws axis titles and pads labels as set.
                canvas.drawText(axis.labels().text(text(v)), x, toY(plot, r, v) + 4 * d, paint);
            }
        }
        paint.setTextAlign(Paint.Align.CENTER);
        for (int c = 0; c < categories.size(); c++) {
            canvas.drawText(categories.get(c), plot.left + (c + 0.5f) * band, plot.bottom + 13 * d, paint);
        }
        for (int a = 0; a < bottom.size(); a++) {
            com.anychart.core.axes.Linear axis = bottom.get(a);
            if (axis.getScale() == null) continue;
            double[] r = axis.getScale().range(0, 1);
            double st = axis.getScale().tickInterval(r);
            for (double v = Math.ceil(r[0] / st) * st; v <= r[1] + 1e-9; v += st) {
                float x = (float) (plot.left + (v - r[0]) / (r[1] - r[0]) * plot.width());
                canvas.drawText(axis.labels().text(text(v)), x, plot.bottom + (a + 2) * 16 * d - 3 * d, paint);
            }
        }
        paint.setTextAlign(Paint.Align.LEFT);
        if (touchX != null && touchX >= plot.left && touchX <= plot.right) {
            paint.setColor(Color.GRAY);
            paint.setStrokeWidth(d);
            float x = plot.left + ((int) ((touchX - plot.left) / band) + 0.5f) * band;
            // The cross-hair is only a vertical line at the touched category's centre, with no
            // horizontal line, which AnyChart's crosshair also draws.
            canvas.drawLine(x, plot.top, x, plot.bottom, paint);
        }
    }
}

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
import com.anychart.core.scatter.series.Line;
import com.anychart.core.scatter.series.Marker;
import com.anychart.core.ui.Tooltip;
import com.anychart.core.utils.Interactivity;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Markers and lines over numeric x and y scales; a touch picks the markers near it and shows their tooltip. */
public class Scatter extends Chart {

    private final com.anychart.scales.Linear xScale = com.anychart.scales.Linear.instantiate();
    private final com.anychart.scales.Linear yScale = com.anychart.scales.Linear.instantiate();
    private final Map<Integer, com.anychart.core.axes.Linear> xAxes = new TreeMap<>();
    private final Map<Integer, com.anychart.core.axes.Linear> yAxes = new TreeMap<>();
    private final Interactivity interactivity = new Interactivity();
    private final Tooltip tooltip = new Tooltip();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Line> lines = new ArrayList<>();
    private final List<DataEntry> hovered = new ArrayList<>();
    private RectF plot = new RectF();
    private double[] xRange = {0, 1}, yRange = {0, 1};
    private float density = 1f;
    private float touchX, touchY;

    public com.anychart.scales.Linear xScale() { return xScale; }

    public com.anychart.scales.Linear yScale() { return yScale; }

    public com.anychart.core.axes.Linear xAxis(Number index) { return axis(xAxes, index); }

    public com.anychart.core.axes.Linear yAxis(Number index) { return axis(yAxes, index); }

    private static com.anychart.core.axes.Linear axis(Map<Integer, com.anychart.core.axes.Linear> axes, Number index) {
        com.anychart.core.axes.Linear a = axes.get(index.intValue());
        if (a == null) {
            a = new com.anychart.core.axes.Linear();
            axes.put(index.intValue(), a);
        }
        return a;
    }

    public Interactivity interactivity() { return interactivity; }

    public Tooltip tooltip() { return tooltip; }

    public Marker marker(List<DataEntry> data) {
        Marker m = new Marker(data);
        markers.add(m);
        return m;
    }

    public Line line(List<DataEntry> data) {
        Line l = new Line(data);
        lines.add(l);
        return l;
    }

    private float px(double x) {
        return (float) (plot.left + (x - xRange[0]) / (xRange[1] - xRange[0]) * plot.width());
    }

    private float py(double y) {
        return pyAxis(y * phase);
    }

    private float pyAxis(double y) {
        return (float) (plot.bottom - (y - yRange[0]) / (yRange[1] - yRange[0]) * plot.height());
    }

    @Override
    protected void drawPlot(Canvas canvas, RectF area, float d, Paint paint) {
        density = d;
        double xMin = Double.MAX_VALUE, xMax = -Double.MAX_VALUE, yMin = Double.MAX_VALUE, yMax = -Double.MAX_VALUE;
        List<DataEntry> all = new ArrayList<>();
        for (Marker m : markers) all.addAll(m.getData());
        for (Line l : lines) all.addAll(l.getData());
        for (DataEntry e : all) {
            xMin = Math.min(xMin, number(e.getValue("x"))); xMax = Math.max(xMax, number(e.getValue("x")));
            yMin = Math.min(yMin, number(e.getValue("value"))); yMax = Math.max(yMax, number(e.getValue("value")));
        }
        if (all.isEmpty()) { xMin = 0; xMax = 1; yMin = 0; yMax = 1; }
        xRange = xScale.range(xMin, xMax);
        yRange = yScale.range(yMin, yMax);
        plot = new RectF(area.left + 56 * d, area.top, area.right - 8 * d, area.bottom - 34 * d);
        paint.setTextSize(10 * d);
        paint.setStrokeWidth(d);
        double xStep = xScale.tickInterval(xRange), yStep = yScale.tickInterval(yRange);
        List<Double> xTicks = ticks(xRange, xStep), yTicks = ticks(yRange, yStep);
        for (double v : yTicks) {
            paint.setColor(Color.rgb(230, 230, 230));
            canvas.drawLine(plot.left, pyAxis(v), plot.right, pyAxis(v), paint);
            paint.setColor(Color.DKGRAY);
            paint.setTextAlign(Paint.Align.RIGHT);
            // Only the axes at index 0 are drawn; further axes made through xAxis or yAxis keep
            // their settings but never appear, while AnyChart draws each of them.
            canvas.drawText(yAxis(0).labels().text(text(v)), plot.left - 4 * d, pyAxis(v) + 4 * d, paint);
        }
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < xTicks.size(); i++) {
            if ((i == 0 && !xAxis(0).isDrawFirstLabel()) || (i == xTicks.size() - 1 && !xAxis(0).isDrawLastLabel())) continue;
            canvas.drawText(xAxis(0).labels().text(text(xTicks.get(i))), px(xTicks.get(i)), plot.bottom + 13 * d, paint);
        }
        if (xAxis(0).getTitle() != null) canvas.drawText(xAxis(0).getTitle(), plot.centerX(), plot.bottom + 29 * d, paint);
        if (yAxis(0).getTitle() != null) {
            int save = canvas.save();
            canvas.rotate(-90, area.left + 10 * d, plot.centerY());
            canvas.drawText(yAxis(0).getTitle(), area.left + 10 * d, plot.centerY(), paint);
            canvas.restoreToCount(save);
        }
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setStyle(Paint.Style.STROKE);
        for (int i = 0; i < lines.size(); i++) {
            Line l = lines.get(i);
            Path path = new Path();
            for (int j = 0; j < l.getData().size(); j++) {
                DataEntry e = l.getData().get(j);
                float x = px(number(e.getValue("x"))), y = py(number(e.getValue("value")));
                if (j == 0) path.moveTo(x, y); else path.lineTo(x, y);
            }
            paint.setColor(PALETTE[(markers.size() + i) % PALETTE.length]);
            // The dash pattern, line join and line cap passed with the stroke are dropped, so
            // every line is solid here, unlike AnyChart.
            paint.setShader(l.getStroke() == null ? null : l.getStroke().shader(plot));
            paint.setStrokeWidth((float) l.getThickness() * d);
            canvas.drawPath(path, paint);
            paint.setShader(null);
        }
        paint.setStrokeWidth(d);
        for (int i = 0; i < markers.size(); i++) {
            Marker m = markers.get(i);
            for (DataEntry e : m.getData()) {
                boolean hover = hovered.contains(e);
                double size = hover && m.hovered().getSize() != null ? m.hovered().getSize() : m.getSize();
                float x = px(number(e.getValue("x"))), y = py(number(e.getValue("value")));
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(hover && m.hovered().getFill() != null ? m.hovered().getFill() : PALETTE[i % PALETTE.length]);
                // Each marker is a circle whatever type its series was given, where AnyChart draws
                // the chosen marker shape.
                canvas.drawCircle(x, y, (float) size * d, paint);
                if (hover && m.hovered().getStroke() != null) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(m.hovered().getStroke());
                    canvas.drawCircle(x, y, (float) size * d, paint);
                }
            }
        }
        paint.setStyle(Paint.Style.FILL);
        drawTooltip(canvas, d, paint);
    }

    private static List<Double> ticks(double[] range, double step) {
        List<Double> out = new ArrayList<>();
        for (double v = Math.ceil(range[0] / step - 1e-9) * step; v <= range[1] + 1e-9 && out.size() < 100; v += step) out.add(v);
        return out;
    }

    private void drawTooltip(Canvas canvas, float d, Paint paint) {
        if (hovered.isEmpty()) return;
        List<String> texts = new ArrayList<>();
        for (Marker m : markers) {
            for (DataEntry e : m.getData()) {
                if (!hovered.contains(e)) continue;
                texts.add(m.tooltip().text(text(number(e.getValue("x"))), text(number(e.getValue("value")))));
                if (!tooltip.isUnion()) break;
            }
        }
        List<String> rows = new ArrayList<>();
        for (String t : texts) for (String r : t.split("\n")) rows.add(r);
        paint.setTextSize(11 * d);
        float w = 0;
        for (String r : rows) w = Math.max(w, paint.measureText(r));
        float h = rows.size() * 14 * d + 8 * d;
        float left = Math.min(touchX + 12 * d, canvas.getWidth() - w - 16 * d), top = Math.max(0, touchY - h - 12 * d);
        paint.setColor(Color.argb(220, 50, 50, 50));
        canvas.drawRect(left, top, left + w + 12 * d, top + h, paint);
        paint.setColor(Color.WHITE);
        // The tooltip's hAlign setting is ignored and rows are always left-aligned, whereas
        // AnyChart aligns tooltip text as set.
        for (int i = 0; i < rows.size(); i++) canvas.drawText(rows.get(i), left + 6 * d, top + (i + 1) * 14 * d, paint);
    }

    @Override
    public boolean onTouch(float x, float y, boolean released) {
        hovered.clear();
        touchX = x;
        touchY = y;
        if (!released) {
            for (Marker m : markers) {
                for (DataEntry e : m.getData()) {
                    double dist = Math.hypot(px(number(e.getValue("x"))) - x, py(number(e.getValue("value"))) - y);
                    if (dist <= interactivity.radius() * density) hovered.add(e);
                }
            }
        }
        return true;
    }
}

// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves here: written from the
// app's calls, with only the members they use; it keeps the data and draws it plainly on a Canvas.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import java.util.ArrayList;
import java.util.List;

/** The data sets of one chart and their common bounds. */
public abstract class ChartData<T extends IDataSet<? extends Entry>> {

    protected final List<T> mDataSets;
    private boolean highlightEnabled = true;
    private float xMin, xMax, yMin, yMax;

    protected ChartData(List<T> dataSets) {
        mDataSets = dataSets == null ? new ArrayList<>() : new ArrayList<>(dataSets);
        notifyDataChanged();
    }

    public List<T> getDataSets() {
        return mDataSets;
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    public T getDataSetByIndex(int index) {
        return index < 0 || index >= mDataSets.size() ? null : mDataSets.get(index);
    }

    /** Recomputes the bounds after the entries of a data set have changed. */
    public void notifyDataChanged() {
        xMin = Float.MAX_VALUE; xMax = -Float.MAX_VALUE; yMin = Float.MAX_VALUE; yMax = -Float.MAX_VALUE;
        for (T set : mDataSets) {
            if (set == null) continue;
            set.calcMinMax();
            if (set.getEntryCount() == 0) continue;
            xMin = Math.min(xMin, set.getXMin()); xMax = Math.max(xMax, set.getXMax());
            yMin = Math.min(yMin, set.getYMin()); yMax = Math.max(yMax, set.getYMax());
        }
        if (xMin > xMax) { xMin = 0f; xMax = 0f; yMin = 0f; yMax = 0f; }
    }

    public float getXMin() { return xMin; }
    public float getXMax() { return xMax; }
    public float getYMin() { return yMin; }
    public float getYMax() { return yMax; }

    public int getEntryCount() {
        int n = 0;
        for (T set : mDataSets) if (set != null) n += set.getEntryCount();
        return n;
    }

    public boolean isHighlightEnabled() {
        return highlightEnabled;
    }

    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
    }

    public void setValueTextSize(float size) {
        for (T set : mDataSets) if (set != null) set.setValueTextSize(size);
    }

    public void setValueTextColor(int color) {
        for (T set : mDataSets) if (set != null) set.setValueTextColor(color);
    }

    public void setValueFormatter(ValueFormatter formatter) {
        for (T set : mDataSets) if (set != null) set.setValueFormatter(formatter);
    }

    /** The entry a highlight points at: the one of its data set nearest to its x (and y). */
    public Entry getEntryForHighlight(Highlight h) {
        T set = getDataSetByIndex(h.getDataSetIndex());
        if (set == null) return null;
        Entry best = null;
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            if (best == null || Math.abs(e.getX() - h.getX()) + Math.abs(e.getY() - h.getY())
                    < Math.abs(best.getX() - h.getX()) + Math.abs(best.getY() - h.getY())) best = e;
        }
        return best;
    }
}

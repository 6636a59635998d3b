// Stand-in for AnyChart for Android (com.anychart), which no registry serves here: written from the app's calls,
// with only the members they use; the chart keeps its settings and data and AnyChartView draws them plainly.
package com.anychart.scales;

import com.anychart.enums.ScaleStackMode;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A linear value scale: a fixed minimum/maximum (else the data's), a tick interval, and whether series stack. */
public class Linear {

    private Double minimum;
    private Double maximum;
    private Double interval;
    private ScaleStackMode stackMode;

    public static Linear instantiate() {
        return new Linear();
    }

    public Linear minimum(Number minimum) {
        this.minimum = minimum == null ? null : minimum.doubleValue();
        return this;
    }

    public Linear maximum(Number maximum) {
        this.maximum = maximum == null ? null : maximum.doubleValue();
        return this;
    }

    /** Tick settings such as "{ interval: 20 }". */
    public Linear ticks(String settings) {
        Matcher m = Pattern.compile("interval\\s*:\\s*([0-9.]+)").matcher(settings == null ? "" : settings);
        if (m.find()) interval = Double.valueOf(m.group(1));
        return this;
    }

    public Linear stackMode(ScaleStackMode mode) {
        stackMode = mode;
        return this;
    }

    public boolean isStacked() {
        return stackMode == ScaleStackMode.VALUE;
    }

    /** The range {min, max}: the fixed ends, the rest from the data. */
    public double[] range(double dataMin, double dataMax) {
        double lo = minimum != null ? minimum : dataMin;
        double hi = maximum != null ? maximum : dataMax;
        if (hi <= lo) hi = lo + 1;
        return new double[]{lo, hi};
    }

    /** Tick step for a range: the set interval, else about five steps. */
    public double tickInterval(double[] range) {
        if (interval != null && interval > 0) return interval;
        double raw = (range[1] - range[0]) / 5;
        double pow = Math.pow(10, Math.floor(Math.log10(raw)));
        return Math.max(1, Math.round(raw / pow)) * pow;
    }
}

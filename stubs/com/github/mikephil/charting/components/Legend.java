// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves here: written from the
// app's calls, with only the members they use; it keeps the data and draws it plainly on a Canvas.
package com.github.mikephil.charting.components;

/** Where and how the chart lists its data sets (or pie slices): a colour form and the label of each. */
public class Legend extends ComponentBase {

    public enum LegendForm { SQUARE, LINE }

    public enum LegendVerticalAlignment { TOP, BOTTOM }

    public enum LegendHorizontalAlignment { LEFT, CENTER }

    public enum LegendOrientation { HORIZONTAL }

    private LegendForm form = LegendForm.SQUARE;
    private LegendVerticalAlignment verticalAlignment = LegendVerticalAlignment.BOTTOM;
    private LegendHorizontalAlignment horizontalAlignment = LegendHorizontalAlignment.LEFT;
    private LegendOrientation orientation = LegendOrientation.HORIZONTAL;
    private boolean drawInside;
    private boolean wordWrap;
    private float xEntrySpace = 6f;
    private float yEntrySpace = 0f;

    public LegendForm getForm() { return form; }

    public void setForm(LegendForm form) { this.form = form; }

    public LegendVerticalAlignment getVerticalAlignment() { return verticalAlignment; }

    public void setVerticalAlignment(LegendVerticalAlignment a) { verticalAlignment = a; }

    public LegendHorizontalAlignment getHorizontalAlignment() { return horizontalAlignment; }

    public void setHorizontalAlignment(LegendHorizontalAlignment a) { horizontalAlignment = a; }

    public LegendOrientation getOrientation() { return orientation; }

    public void setOrientation(LegendOrientation o) { orientation = o; }

    public boolean isDrawInsideEnabled() { return drawInside; }

    public void setDrawInside(boolean inside) { drawInside = inside; }

    public boolean isWordWrapEnabled() { return wordWrap; }

    public void setWordWrapEnabled(boolean enabled) { wordWrap = enabled; }

    public float getXEntrySpace() { return xEntrySpace; }

    public void setXEntrySpace(float space) { xEntrySpace = space; }

    public float getYEntrySpace() { return yEntrySpace; }

    public void setYEntrySpace(float space) { yEntrySpace = space; }
}

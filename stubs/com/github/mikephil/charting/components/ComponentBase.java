// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves here: written from the
// app's calls, with only the members they use; it keeps the data and draws it plainly on a Canvas.
package com.github.mikephil.charting.components;

import android.graphics.Color;

/** Settings shared by the parts of a chart (axes, legend, description, limit lines); sizes in dp. */
public abstract class ComponentBase {

    private boolean enabled = true;
    private float xOffset = 5f;
    private float yOffset = 5f;
    private float textSize = 10f;
    private int textColor = Color.BLACK;

    public boolean isEnabled() { return enabled; }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public float getXOffset() { return xOffset; }

    public void setXOffset(float offset) { xOffset = offset; }

    public float getYOffset() { return yOffset; }

    public void setYOffset(float offset) { yOffset = offset; }

    public float getTextSize() { return textSize; }

    public void setTextSize(float size) { textSize = size; }

    public int getTextColor() { return textColor; }

    public void setTextColor(int color) { textColor = color; }
}

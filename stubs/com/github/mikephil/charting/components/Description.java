// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves here: written from the
// app's calls, with only the members they use; it keeps the data and draws it plainly on a Canvas.
package com.github.mikephil.charting.components;

/** The chart's description; it holds no text here, so an enabled one draws nothing. */
public class Description extends ComponentBase {
}

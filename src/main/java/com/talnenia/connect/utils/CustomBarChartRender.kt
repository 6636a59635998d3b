/*
 * Rounds the corners of every bar the chart draws: setRadius stores a pixel radius that each later
 * drawBar call uses. Until setRadius is called the radius stays 0, so bars keep square corners.
 */
package com.talnenia.connect.utils

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider
import com.github.mikephil.charting.renderer.BarChartRenderer
import com.github.mikephil.charting.utils.ViewPortHandler

/** Draws the fee and revenue bar charts with rounded bar corners of the given radius (px). */
class CustomBarChartRender(
    chart: BarDataProvider,
    animator: ChartAnimator,
    viewPortHandler: ViewPortHandler
) : BarChartRenderer(chart, animator, viewPortHandler) {

    private var radius = 0

    fun setRadius(radius: Int) {
        this.radius = radius
    }

    override fun drawBar(c: Canvas, bar: RectF, paint: Paint) {
        // The radius is used on both axes, so 8 gives circular 8 px corners.
        c.drawRoundRect(bar, radius.toFloat(), radius.toFloat(), paint)
    }
}

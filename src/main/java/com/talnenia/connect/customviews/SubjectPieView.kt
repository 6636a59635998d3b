/*
 * Draws a pie in a square whose side is the smaller of the view's width and height, anchored at
 * the top-left. Each slice sweeps 360 × value / total degrees, starting at the top. A centre
 * circle with a quarter of that side as its radius is then painted over the slices.
 */
package com.talnenia.connect.customviews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat

/**
 * The pie of a subject's analysis row: one slice per data point, coloured by the colour resource of the same index,
 * with a hole in the centre colour.
 */
class SubjectPieView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var points = FloatArray(0)
    private var sliceColors = IntArray(0)
    /**
     * Holds a colour resource id, not a colour value. It is resolved in onDraw.
     */
    private var centerColor = android.R.color.white
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val bounds = RectF()

    fun setDataPoints(values: FloatArray) { points = values; invalidate() }
    fun setSliceColor(colorResources: IntArray) { sliceColors = colorResources; invalidate() }
    fun setCenterColor(colorResource: Int) { centerColor = colorResource; invalidate() }

    override fun onDraw(canvas: Canvas) {
        val total = points.sum()
        val size = minOf(width, height).toFloat()
        bounds.set(0f, 0f, size, size)
        var start = -90f
        // For example, points 1 and 3 give a total of 4, so the slices sweep 90° and 270°. When
        // the total is zero or the array is empty, only the centre circle is drawn.
        if (total > 0) points.forEachIndexed { i, value ->
            paint.color = ContextCompat.getColor(context, sliceColors.getOrElse(i) { android.R.color.darker_gray })
            canvas.drawArc(bounds, start, 360f * value / total, true, paint)
            start += 360f * value / total
        }
        paint.color = ContextCompat.getColor(context, centerColor)
        canvas.drawCircle(size / 2, size / 2, size / 4, paint)
    }
}

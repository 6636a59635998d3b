/*
 * Draws a transparent fill and a 1dp primary-colour outline as a rounded rectangle whose corner
 * radius is half the view's height, then draws the text on top. The setters change one paint each
 * and call invalidate, so the next draw uses the new value.
 */
package com.talnenia.connect.customviews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.chirm.connect.R

/** A regular-font label drawn inside a rounded outline (the pill-shaped pickers: batch, sort ...). */
class CircularTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : RegularTextView(context, attrs, defStyleAttr) {

    private val outline = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        // The default outline width is 1dp converted to pixels.
        strokeWidth = resources.displayMetrics.density
        color = ContextCompat.getColor(context, R.color.colorPrimary)
    }
    private val bounds = RectF()
    private val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL; color = Color.TRANSPARENT }

    /** Outline width in dp, outline and fill colours as "#rrggbb" (the quiz status grid colours its cells so). */
    fun setStrokeWidth(dp: Int) { outline.strokeWidth = dp * resources.displayMetrics.density; invalidate() }
    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse.
     */
    fun setStrokeColor(color: String) { outline.color = Color.parseColor(color); invalidate() }
    fun setSolidColor(color: String) { fill.color = Color.parseColor(color); invalidate() }

    override fun onDraw(canvas: Canvas) {
        // Insets the shape by half the stroke so the outline is not clipped at the edges. For
        // example, a 2px stroke on a 40px-tall view gives a rectangle from 1 to 39 with a corner
        // radius of 20.
        val inset = outline.strokeWidth / 2
        bounds.set(inset, inset, width - inset, height - inset)
        // The fill is drawn first and the outline over it, and super.onDraw comes last so the text
        // sits on top.
        canvas.drawRoundRect(bounds, height / 2f, height / 2f, fill)
        canvas.drawRoundRect(bounds, height / 2f, height / 2f, outline)
        super.onDraw(canvas)
    }
}

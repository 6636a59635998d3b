package com.talnenia.connect.customviews

import android.content.Context
import android.graphics.Canvas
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
        strokeWidth = resources.displayMetrics.density
        color = ContextCompat.getColor(context, R.color.colorPrimary)
    }
    private val bounds = RectF()

    override fun onDraw(canvas: Canvas) {
        val inset = outline.strokeWidth / 2
        bounds.set(inset, inset, width - inset, height - inset)
        canvas.drawRoundRect(bounds, height / 2f, height / 2f, outline)
        super.onDraw(canvas)
    }
}

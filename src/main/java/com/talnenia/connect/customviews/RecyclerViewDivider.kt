/*
 * An item decoration that, after the rows are drawn, paints the divider just below each attached
 * row's bottom margin, spanning the list's padded width less the extra left and right insets.
 */
package com.talnenia.connect.customviews

import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.recyclerview.widget.RecyclerView

/** Draws [divider] under every row but the last, inset by [paddingLeft] and [paddingRight] px. */
class RecyclerViewDivider(
    private val paddingLeft: Int,
    private val paddingRight: Int,
    private val divider: Drawable
) : RecyclerView.ItemDecoration() {

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft + paddingLeft
        val right = parent.width - parent.paddingRight - paddingRight
        // Stops before the last attached child, which is the last row on screen and not
        // necessarily the adapter's last item. With zero or one child, nothing is drawn.
        for (i in 0 until parent.childCount - 1) {
            val child = parent.getChildAt(i)
            val params = child.layoutParams as RecyclerView.LayoutParams
            val top = child.bottom + params.bottomMargin
            // The divider's height is its intrinsic height.
            divider.setBounds(left, top, right, top + divider.intrinsicHeight)
            divider.draw(canvas)
        }
    }
}

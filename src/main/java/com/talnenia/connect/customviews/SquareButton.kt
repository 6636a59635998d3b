/*
 * A button whose height is measured by the same rules as its width.
 */
package com.talnenia.connect.customviews

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/** A button as tall as it is wide. */
class SquareButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.buttonStyle
) : AppCompatButton(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Passes the width spec as the height spec. For example, a button laid out exactly 48dp
        // wide also measures 48dp tall.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}

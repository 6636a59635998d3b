/*
 * A text view that sets the interregular font resource as its typeface whenever it is built, from
 * XML or from code.
 */
package com.talnenia.connect.customviews

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import com.chirm.connect.R

/** A TextView in the app's regular font. */
open class RegularTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        // Skipped in the layout editor preview, which keeps the default typeface.
        if (!isInEditMode) typeface = ResourcesCompat.getFont(context, R.font.interregular)
    }
}

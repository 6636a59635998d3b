package com.talnenia.connect.customviews

import android.content.Context
import android.util.AttributeSet
import com.ogaclejapan.smarttablayout.SmartTabLayout

/** The challenge screen's tab strip, bound to its pager with setViewPager. */
class MyTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : SmartTabLayout(context, attrs, defStyle)

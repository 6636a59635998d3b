package com.talnenia.connect.utils

import android.view.View

/** Shows and hides views: called as ViewUtils.show(view) and, imported, as view.show(). */
object ViewUtils {

    fun show(view: View) {
        view.visibility = View.VISIBLE
    }

    fun hide(view: View) {
        view.visibility = View.GONE
    }

    @JvmName("showView")
    fun View.show() = show(this)

    @JvmName("hideView")
    fun View.hide() = hide(this)
}

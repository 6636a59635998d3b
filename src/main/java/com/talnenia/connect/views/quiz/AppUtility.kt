package com.talnenia.connect.views.quiz

import android.content.Context
import android.view.View
import android.widget.TextView

/**
 * Window helpers of the quiz screen's dialogs.
 */
object AppUtility {

    // Left edge of the view in the window, summed over its parents.
    fun getRelativeLeft(view: View): Int {
        val parent = view.parent
        return if (parent !is View) view.left else view.left + getRelativeLeft(parent)
    }

    // Dialog title naming the question it is about, e.g. "Q 3: Mark for review".
    fun createWindowTitle(context: Context, questionNumber: Int, title: String): View {
        val titleView = TextView(context)
        titleView.text = "Q $questionNumber: $title"
        titleView.setPadding(40, 30, 40, 10)
        titleView.textSize = 18f
        return titleView
    }
}

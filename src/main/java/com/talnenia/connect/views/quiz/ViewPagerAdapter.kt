package com.talnenia.connect.views.quiz

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter

/**
 * Pages of the quiz question pager in QuizActivity: one numbered page per question. The page on
 * screen and its question number are kept for the status dialog.
 */
class ViewPagerAdapter(private val questionCount: Int) : PagerAdapter() {

    companion object {
        var selectedPosition = 0
        var questionNumber = 1
    }

    override fun getCount(): Int = questionCount

    override fun isViewFromObject(view: View, item: Any): Boolean = view === item

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page = TextView(container.context)
        page.gravity = Gravity.CENTER
        page.text = "Question ${position + 1} of $questionCount"
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
    }
}

/*
 * Supplies the three quiz-list pages. A fresh fragment is built each time the pager asks for a
 * position, and the tab titles come from TITLES, whose size also sets the page count.
 */
package com.talnenia.connect.ui.parent.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.talnenia.connect.ui.parent.quiz.CompletedFfragment
import com.talnenia.connect.ui.parent.quiz.OngoingFragment
import com.talnenia.connect.ui.parent.quiz.UpcomingFragment

/** The quiz tab's pages: ongoing, upcoming and completed quizzes of the current batch. */
class ViewPagerAdapter(fragmentManager: FragmentManager) :
    FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int = TITLES.size

    /**
     * Positions 0 and 1 map to fixed pages, and any other position gives the completed page, so
     * this order has to match the order of TITLES.
     */
    override fun getItem(position: Int): Fragment = when (position) {
        0 -> OngoingFragment()
        1 -> UpcomingFragment()
        else -> CompletedFfragment()
    }

    override fun getPageTitle(position: Int): CharSequence = TITLES[position]

    private companion object {
        val TITLES = arrayOf("Ongoing", "Upcoming", "Completed")
    }
}

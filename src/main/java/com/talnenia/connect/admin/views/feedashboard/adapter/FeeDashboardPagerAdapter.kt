/*
 * Supplies ViewPager2 with one fragment per fee dashboard period. Each fragment is built fresh
 * from a constructor reference whenever the pager asks for that position.
 */
package com.talnenia.connect.admin.views.feedashboard.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.talnenia.connect.admin.views.feedashboard.fragment.FeeDayFragment
import com.talnenia.connect.admin.views.feedashboard.fragment.FeeMonthFragment
import com.talnenia.connect.admin.views.feedashboard.fragment.FeeWeekFragment
import com.talnenia.connect.admin.views.feedashboard.fragment.FeeYearFragment

/** The fee dashboard's periods, in the tabs' order: month, week, day, year. */
class FeeDashboardPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {
    /**
     * List order is page order and the list size is the page count. For example, position 0
     * creates FeeMonthFragment and position 3 creates FeeYearFragment.
     */
    private val pages: List<() -> Fragment> = listOf(::FeeMonthFragment, ::FeeWeekFragment, ::FeeDayFragment, ::FeeYearFragment)

    override fun getItemCount(): Int = pages.size

    override fun createFragment(position: Int): Fragment = pages[position]()
}

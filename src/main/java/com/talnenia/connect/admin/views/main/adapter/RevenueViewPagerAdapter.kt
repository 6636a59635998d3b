/*
 * Supplies the five revenue period tabs to a ViewPager2, one fragment class per tab.
 */
package com.talnenia.connect.admin.views.main.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.talnenia.connect.admin.views.main.fragment.NewRevenueCustomFragment
import com.talnenia.connect.admin.views.main.fragment.NewRevenueDayFragment
import com.talnenia.connect.admin.views.main.fragment.NewRevenueMonthFragment
import com.talnenia.connect.admin.views.main.fragment.NewRevenueWeekFragment
import com.talnenia.connect.admin.views.main.fragment.NewRevenueYearFragment

/** Revenue by period, in the tabs' order: day, week, month, year, custom dates. */
class RevenueViewPagerAdapter(activity: FragmentActivity, val type: String) : FragmentStateAdapter(activity) {
    /**
     * These are constructor references, so createFragment returns a new fragment on every call, as
     * FragmentStateAdapter requires. List position equals tab position, so reordering here
     * reorders the tabs, and positions above 4 throw IndexOutOfBoundsException.
     */
    private val pages: List<() -> Fragment> = listOf(::NewRevenueDayFragment, ::NewRevenueWeekFragment, ::NewRevenueMonthFragment, ::NewRevenueYearFragment, ::NewRevenueCustomFragment)

    override fun getItemCount(): Int = pages.size

    override fun createFragment(position: Int): Fragment = pages[position]()
}

/*
 * Gives ViewPager2 two pages, each a new fragment made from a constructor reference: collected
 * payment statistics at position 0 and pending at position 1.
 */
package com.talnenia.connect.admin.views.feestats.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.talnenia.connect.admin.views.feestats.fragments.CollectedPaymentStatFragment
import com.talnenia.connect.admin.views.feestats.fragments.PendingPaymentStatFragment

/** Fee statistics: collected fees, then pending fees. */
class FeeStatPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {
    /**
     * Adding a page here also raises getItemCount, since the count is the list's size.
     */
    private val pages: List<() -> Fragment> = listOf(::CollectedPaymentStatFragment, ::PendingPaymentStatFragment)

    override fun getItemCount(): Int = pages.size

    override fun createFragment(position: Int): Fragment = pages[position]()
}

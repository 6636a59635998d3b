/*
 * Supplies the two tabs in list order: position 0 is pending requests and 1 is rejected. Each
 * createFragment call builds a new fragment from the stored constructor reference, as
 * FragmentStateAdapter expects, and the count follows the list's size.
 */
package com.talnenia.connect.admin.views.pendingrequest.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.talnenia.connect.admin.views.pendingrequest.fragment.ParentPendingRequestsFragment
import com.talnenia.connect.admin.views.pendingrequest.fragment.ParentRejectedRequestsFragment

/** Parents' link requests: pending, then rejected. */
class ParentPendingViewPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {
    private val pages: List<() -> Fragment> = listOf(::ParentPendingRequestsFragment, ::ParentRejectedRequestsFragment)

    override fun getItemCount(): Int = pages.size

    override fun createFragment(position: Int): Fragment = pages[position]()
}

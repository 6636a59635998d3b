/*
 * Keeps the tab order in one list of constructor references: position 0 builds the pending list
 * and 1 the rejected one, so adding a page to the list also raises the count. A fresh fragment is
 * made on every call, which FragmentStateAdapter requires.
 */
package com.talnenia.connect.admin.views.pendingrequest.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.talnenia.connect.admin.views.pendingrequest.fragment.StudentPendingRequestsFragment
import com.talnenia.connect.admin.views.pendingrequest.fragment.StudentRejectedRequestsFragment

/** Students' join requests: pending, then rejected. */
class StudentPendingViewPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {
    private val pages: List<() -> Fragment> = listOf(::StudentPendingRequestsFragment, ::StudentRejectedRequestsFragment)

    override fun getItemCount(): Int = pages.size

    override fun createFragment(position: Int): Fragment = pages[position]()
}

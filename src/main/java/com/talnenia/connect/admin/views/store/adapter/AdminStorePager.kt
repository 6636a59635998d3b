/*
 * Serves a fixed list of ready-made fragments to a ViewPager2 by position; createFragment returns
 * the stored instance itself each time.
 */
package com.talnenia.connect.admin.views.store.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

/** Pages of the admin store, one fragment each. */
class AdminStorePager(activity: FragmentActivity, private val pages: List<Fragment>) : FragmentStateAdapter(activity) {
    override fun getItemCount(): Int = pages.size

    override fun createFragment(position: Int): Fragment = pages[position]
}

/*
 * Supplies the two profile tabs to a ViewPager2, building each fragment on demand through its
 * no-argument constructor.
 */
package com.talnenia.connect.admin.views.main.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.talnenia.connect.admin.views.main.fragment.CoachingInfoFragment
import com.talnenia.connect.admin.views.main.fragment.PersonalInfoFragment

/** The profile's tabs: the institute, then the signed-in person. */
class ProfilePagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {
    /**
     * List order is tab order: position 0 is CoachingInfoFragment, 1 is PersonalInfoFragment, and
     * any higher position throws.
     */
    private val pages: List<() -> Fragment> = listOf(::CoachingInfoFragment, ::PersonalInfoFragment)

    override fun getItemCount(): Int = pages.size

    override fun createFragment(position: Int): Fragment = pages[position]()
}

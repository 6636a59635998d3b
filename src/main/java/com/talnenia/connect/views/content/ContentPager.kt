package com.talnenia.connect.views.content

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/** The tabs of "My Content": the current batch's folders, then the institute's video classes. */
class ContentPager(fm: FragmentManager) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getCount() = 2

    override fun getItem(position: Int): Fragment = ContentPageFragment.newInstance(position == 1)

    override fun getPageTitle(position: Int) = if (position == 0) "Files" else "Videos"
}

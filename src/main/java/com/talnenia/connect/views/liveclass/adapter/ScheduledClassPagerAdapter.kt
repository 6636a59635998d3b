package com.talnenia.connect.views.liveclass.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.talnenia.connect.views.liveclass.fragment.CoachingLiveFragment
import com.talnenia.connect.views.liveclass.fragment.MarketPlaceLiveFragment

/**
 * Tabs of the scheduled classes screen: "Coaching" (the institute's live classes) and "Courses"
 * (live classes of purchased courses).
 */
class ScheduledClassPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {

    override fun getItemCount(): Int = 2

    override fun createFragment(position: Int): Fragment =
        if (position == 0) CoachingLiveFragment() else MarketPlaceLiveFragment.newInstance()
}

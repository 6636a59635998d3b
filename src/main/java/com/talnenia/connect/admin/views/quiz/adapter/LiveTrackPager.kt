package com.talnenia.connect.admin.views.quiz.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.talnenia.connect.admin.model.quiz.StudentLive
import com.talnenia.connect.admin.views.quiz.fragment.MobileLiveTrackFragment
import com.talnenia.connect.admin.views.quiz.fragment.WebLiveTrackFragment

/** A running quiz's students; the web tab and the mobile tab each pick their own from the list. */
class LiveTrackPager(activity: FragmentActivity, list: List<StudentLive>) : FragmentStateAdapter(activity) {
    private val pages: List<() -> Fragment> = listOf({ WebLiveTrackFragment(list) }, { MobileLiveTrackFragment(list) })

    override fun getItemCount(): Int = pages.size

    override fun createFragment(position: Int): Fragment = pages[position]()
}

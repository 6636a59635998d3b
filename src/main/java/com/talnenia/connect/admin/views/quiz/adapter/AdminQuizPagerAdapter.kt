/*
 * Builds one AdminQuizListFragment per tab for a ViewPager2, each given its quiz state string.
 */
package com.talnenia.connect.admin.views.quiz.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.talnenia.connect.admin.views.quiz.fragment.AdminQuizListFragment

/** The admin's quizzes of the chosen batch, by state: ongoing, upcoming, completed, deleted, drafts. */
class AdminQuizPagerAdapter(activity: FragmentActivity?) : FragmentStateAdapter(activity!!) {
    /**
     * Tab order is list order, from 0 ongoing to 4 draft; each lambda creates a fresh fragment
     * whenever createFragment asks.
     */
    private val pages: List<() -> Fragment> = listOf({ AdminQuizListFragment.newInstance("ongoing") }, { AdminQuizListFragment.newInstance("upcoming") }, { AdminQuizListFragment.newInstance("completed") }, { AdminQuizListFragment.newInstance("deleted") }, { AdminQuizListFragment.newInstance("draft") })

    override fun getItemCount(): Int = pages.size

    override fun createFragment(position: Int): Fragment = pages[position]()
}

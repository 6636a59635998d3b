/*
 * Backs a ViewPager2 with three fixed pages, each built from its own list of the student's
 * assignments.
 */
package com.talnenia.connect.views.assignment.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.talnenia.connect.admin.model.assignment.RespFetchStudentAssignment
import com.talnenia.connect.views.assignment.fragment.AssignmentCompletedFragment
import com.talnenia.connect.views.assignment.fragment.AssignmentOngoingFragment
import com.talnenia.connect.views.assignment.fragment.AssignmentUpcomingFragment

/**
 * Homework tabs, in the order of the screen's titles: On Going, Upcoming, Completed.
 */
class AssignmentViewPagerAdapter(
    activity: FragmentActivity,
    private val ongoing: List<RespFetchStudentAssignment.Ongoing>,
    private val upcoming: List<RespFetchStudentAssignment.Upcoming>,
    private val completed: List<RespFetchStudentAssignment.Completed>
) : FragmentStateAdapter(activity) {

    /**
     * Always three pages, even when a list is empty.
     */
    override fun getItemCount(): Int = 3

    /**
     * Each fragment gets a fresh mutable copy, so edits inside a tab leave the adapter's list
     * unchanged; any position past 1 becomes the Completed tab.
     */
    override fun createFragment(position: Int): Fragment = when (position) {
        0 -> AssignmentOngoingFragment(ongoing.toMutableList())
        1 -> AssignmentUpcomingFragment(upcoming.toMutableList())
        else -> AssignmentCompletedFragment(completed.toMutableList())
    }
}

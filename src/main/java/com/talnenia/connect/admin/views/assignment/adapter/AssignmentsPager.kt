/*
 * Supplies the three homework tabs to a ViewPager2 host. Each fragment is built from the same
 * response object passed to the pager.
 */
package com.talnenia.connect.admin.views.assignment.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.talnenia.connect.admin.model.assignment.RespShowAssignment
import com.talnenia.connect.admin.views.assignment.fragment.CompletedAssignmentFragment
import com.talnenia.connect.admin.views.assignment.fragment.OngoingAssignmentFragment
import com.talnenia.connect.admin.views.assignment.fragment.UpcomingAssignmentFragment

/** A batch's homework in three tabs: ongoing, upcoming, completed. */
class AssignmentsPager(activity: FragmentActivity, private val assignments: RespShowAssignment) :
    FragmentStateAdapter(activity) {
    /**
     * Fixed at three tabs to match the three branches of createFragment.
     */
    override fun getItemCount() = 3

    /**
     * The branch order is the tab order: 0 is ongoing, 1 is upcoming, and any other position, in
     * practice 2, is completed.
     */
    override fun createFragment(position: Int): Fragment = when (position) {
        0 -> OngoingAssignmentFragment(assignments)
        1 -> UpcomingAssignmentFragment(assignments)
        else -> CompletedAssignmentFragment(assignments)
    }
}

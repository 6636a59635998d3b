/*
 * Serves a batch's two fixed tabs. Position 0 builds ApprovedStudentsFragment and any other
 * position builds RejectedStudentsFragment, each given the same batchId. FragmentStateAdapter
 * creates a page's fragment when that page is bound.
 */
package com.talnenia.connect.admin.views.batch.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.talnenia.connect.admin.views.batch.fragment.ApprovedStudentsFragment
import com.talnenia.connect.admin.views.batch.fragment.RejectedStudentsFragment

/** A batch's join requests: the pending ones first, then the rejected ones. */
class PendingViewPagerAdapter(activity: FragmentActivity, private val batchId: String) : FragmentStateAdapter(activity) {
    override fun getItemCount() = 2

    override fun createFragment(position: Int): Fragment =
        if (position == 0) ApprovedStudentsFragment(batchId) else RejectedStudentsFragment(batchId)
}

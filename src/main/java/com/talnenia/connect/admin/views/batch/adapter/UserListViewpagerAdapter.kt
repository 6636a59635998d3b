/*
 * Serves a batch's two fixed tabs of people. Each tab is a UserListFragment built by newInstance
 * from a type constant, one of UserList's lists and the batch id.
 */
package com.talnenia.connect.admin.views.batch.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.talnenia.connect.admin.views.batch.activity.UserList
import com.talnenia.connect.admin.views.batch.fragment.UserListFragment

/** The batch's two tabs: students first, then faculty. */
class UserListViewpagerAdapter(
    activity: FragmentActivity,
    private val userList: UserList,
    private val batchId: String
) : FragmentStateAdapter(activity) {
    override fun getItemCount() = 2

    /**
     * Any position other than 0 falls to the faculty tab.
     */
    override fun createFragment(position: Int): Fragment = if (position == 0)
        /**
         * Passes the students list object itself, which UserList's setters clear and refill in
         * place rather than replace.
         */
        UserListFragment.newInstance(UserListFragment.TYPE_STUDENT, userList.students, batchId)
    else
        UserListFragment.newInstance(UserListFragment.TYPE_FACULTY, userList.faculty, batchId)
}

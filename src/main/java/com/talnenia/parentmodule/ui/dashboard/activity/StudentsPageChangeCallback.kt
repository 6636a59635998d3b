package com.talnenia.parentmodule.ui.dashboard.activity

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.orhanobut.hawk.Hawk
import com.talnenia.parentmodule.model.dashboard.RespGetStudentsForParent
import kotlinx.android.synthetic.main.drawer_layout_parent_dashboard.*

/**
 * Switching child on the dashboard's pager: the shown student becomes the selected one in Hawk "students_list"
 * (which every parent request reads), the arrows follow, and the dashboard fetches that student's data and
 * checks that student's fees again (an overdue one locks the dashboard).
 */
class StudentsPageChangeCallback(
    private val list: List<RespGetStudentsForParent?>,
    private var selectedIndex: Int,
    private val activity: ParentDashboardActivity
) : ViewPager2.OnPageChangeCallback() {

    override fun onPageSelected(position: Int) {
        activity.ibPrevious.visibility = if (position > 0) View.VISIBLE else View.GONE
        activity.ibNext.visibility = if (position < list.lastIndex) View.VISIBLE else View.GONE
        if (position == selectedIndex) return
        selectedIndex = position
        list.forEachIndexed { index, student -> student?.isSelected = index == position }
        Hawk.put("students_list", list)
        activity.fetchAllData()
        activity.checkPendingFees()
    }
}

package com.talnenia.connect.admin.views.parent.calls.activity

import com.talnenia.connect.admin.model.parent.RespSearchStudentByName
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.admin.views.parent.calls.fragment.ScheduleNewCallFragment

/** A found student opens the sheet that schedules a call with the student's parents. */
class CallStudentSearchEventListeners(
    private val students: List<RespSearchStudentByName>,
    private val activity: CallStudentSearchActivity
) : EventListeners {
    override fun click(pos: Int) {
        ScheduleNewCallFragment.newInstance(students[pos]._id ?: "").show(activity.supportFragmentManager, "ScheduleNewCall")
    }
}

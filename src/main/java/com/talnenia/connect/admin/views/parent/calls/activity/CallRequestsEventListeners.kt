/*
 * Routes taps on a parent's call request by flag: 1 opens the scheduling sheet filled with the
 * request's ids and names, and 4 deletes the request through the activity's ViewModel; other flags
 * do nothing.
 */
package com.talnenia.connect.admin.views.parent.calls.activity

import com.talnenia.connect.admin.model.parent.RespFetchParentRequestedMeetings
import com.talnenia.connect.admin.utility.DualEventListeners
import com.talnenia.connect.admin.views.parent.calls.fragment.ScheduleCallRequestFragment

/** A call request's buttons: 1 schedules it, 4 dismisses (deletes) it. */
class CallRequestsEventListeners(
    private val meetings: List<RespFetchParentRequestedMeetings>,
    private val activity: CallRequestsActivity
) : DualEventListeners {
    override fun click(pos: Int, flag: Int) {
        val m = meetings[pos]
        when (flag) {
            1 -> ScheduleCallRequestFragment.newInstance(m._id ?: "", m.parentId ?: "", m.parentName ?: "",
                m.studentId ?: "", m.studentName ?: "").show(activity.supportFragmentManager, "ScheduleCallRequest")
            // The id may be null and is passed on as it is.
            4 -> activity.callsViewModel.deleteCall(m._id)
        }
    }
}

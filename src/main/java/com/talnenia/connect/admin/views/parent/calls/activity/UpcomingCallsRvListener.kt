/*
 * Routes taps on a scheduled call by flag to rescheduling, cancelling, joining or deleting it;
 * other flags do nothing.
 */
package com.talnenia.connect.admin.views.parent.calls.activity

import com.talnenia.connect.admin.model.parent.RespFetchAllScheduledMeetings
import com.talnenia.connect.admin.utility.DualEventListeners
import com.talnenia.connect.admin.views.parent.calls.fragment.RescheduleCallFragment

/** A scheduled call's buttons: 1 reschedule, 2 cancel, 3 join, 4 delete. */
class UpcomingCallsRvListener(
    private val list: List<RespFetchAllScheduledMeetings>,
    private val activity: UpcomingCallsActivity
) : DualEventListeners {
    override fun click(pos: Int, flag: Int) {
        val m = list[pos]
        when (flag) {
            1 -> RescheduleCallFragment.newInstance(m._id ?: "").show(activity.supportFragmentManager, "RescheduleCall")
            // Flags 2 and 4 hand the meeting id, which may be null, straight to the ViewModel.
            2 -> activity.callsViewModel.cancelUpcomingMeeting(m._id)
            // Join opens the Zoom web link built from the meeting number, with an empty password
            // when the call has none.
            3 -> activity.openInChrome("https://zoom.us/j/${m.meetingNumber}?pwd=${m.password ?: ""}")
            4 -> activity.callsViewModel.deleteCall(m._id)
        }
    }
}

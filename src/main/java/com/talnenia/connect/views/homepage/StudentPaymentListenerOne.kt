package com.talnenia.connect.views.homepage

import com.talnenia.connect.admin.utility.EventListeners

/**
 * Listener of the fee reminder dialog (flag 1) on the home screen. The dialog reports 1 as it goes
 * away (closed, or the payment started); the reminder may then show again on the next check.
 */
class StudentPaymentListenerOne(private val activity: HomepageActivity) : EventListeners {
    override fun click(pos: Int) {
        activity.isShowing = false
    }
}

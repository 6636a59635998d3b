package com.talnenia.connect.views.homepage

import com.talnenia.connect.admin.utility.EventListeners

/**
 * Listener of the overdue fee dialog (flag 2) on the home screen. When the dialog goes away the
 * check runs again on the next resume, so the overdue dialog comes back until the fee is paid.
 */
class StudentPaymentListenerTwo(private val activity: HomepageActivity) : EventListeners {
    override fun click(pos: Int) {
        activity.isShowing = false
    }
}

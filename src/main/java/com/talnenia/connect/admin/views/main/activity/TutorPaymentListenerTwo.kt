/*
 * On any click, sets the activity's isShowing flag to false and ignores the position.
 */
package com.talnenia.connect.admin.views.main.activity

import com.talnenia.connect.admin.utility.EventListeners

class TutorPaymentListenerTwo(private val activity: AdminHomePageActivity) : EventListeners {
    override fun click(pos: Int) {
        activity.isShowing = false
    }
}

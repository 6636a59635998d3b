package com.talnenia.connect.admin.views.batch.activity

import android.app.Activity
import com.talnenia.connect.admin.utility.EventListeners

/** Told by the delete confirmation that the batch is gone: the batch screen it was opened from closes. */
class SetupUIEventListener(private val activity: Activity) : EventListeners {
    override fun click(pos: Int) {
        activity.finish()
    }
}

/*
 * Maps a row click to an action by its flag; any flag other than 1 or 2 does nothing.
 */
package com.talnenia.connect.admin.views.parent.messages.activity

import android.content.Intent
import com.talnenia.connect.admin.model.parent.RespFetchAllParentMessages
import com.talnenia.connect.admin.utility.DualEventListeners
import com.talnenia.connect.admin.views.parent.messages.fragment.ReplyParentMessageFragment

/** A message row: 1 opens the reply sheet, 2 opens the whole thread. */
class ParentMessageListeners(
    private val list: List<RespFetchAllParentMessages>,
    private val activity: ParentMessagesActivity
) : DualEventListeners {
    override fun click(pos: Int, flag: Int) {
        val m = list[pos]
        when (flag) {
            // A missing id, message or sender name is passed to the reply sheet as an empty
            // string.
            1 -> ReplyParentMessageFragment.newInstance(m._id ?: "", m.message ?: "", m.askedBy?.name ?: "")
                .show(activity.supportFragmentManager, "ReplyParentMessage")
            // Unlike the reply path, these extras are not defaulted, so a missing id or sender
            // arrives as null in the thread screen.
            2 -> activity.startActivity(Intent(activity, ParentMessageThreadActivity::class.java)
                .putExtra("thread_id", m._id)
                .putExtra("receiver_id", m.askedBy?._id)
                .putExtra("receiver_name", m.askedBy?.name))
        }
    }
}

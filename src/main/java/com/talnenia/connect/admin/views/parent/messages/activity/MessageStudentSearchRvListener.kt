package com.talnenia.connect.admin.views.parent.messages.activity

import com.talnenia.connect.admin.model.parent.RespSearchStudentByName
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.admin.views.parent.messages.fragment.SelectParentMessageFragment

/** A found student opens the sheet to pick which of the student's parents to write to. */
class MessageStudentSearchRvListener(
    private val list: List<RespSearchStudentByName>,
    private val activity: MessageStudentSearchActivity
) : EventListeners {
    override fun click(pos: Int) {
        SelectParentMessageFragment.newInstance(list[pos]._id ?: "", list[pos].name ?: "")
            .show(activity.supportFragmentManager, "SelectParent")
    }
}

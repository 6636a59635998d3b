package com.talnenia.connect.admin.views.parent.bulkupload.activity

import com.talnenia.connect.admin.model.parent.RespFetchOrgParents
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.admin.views.parent.bulkupload.fragment.ParentDetailsFragment

/** A tapped parent opens its details sheet, from which it can be unlinked from the student. */
class ParentsEventListeners(private val parents: List<RespFetchOrgParents>, private val activity: ParentsListActivity) : EventListeners {
    override fun click(pos: Int) {
        val p = parents[pos]
        ParentDetailsFragment.newInstance(p.parentId ?: "", p.name ?: "", p.phone ?: "", p.studentId ?: "", p.studentName ?: "", "")
            .show(activity.supportFragmentManager, "ParentDetails")
    }
}

package com.talnenia.connect.customviews

import android.content.Context
import com.talnenia.connect.data.model.user.Batche
import com.talnenia.connect.ui.parent.dashboard.BatchAdapter
import com.talnenia.connect.utils.events.CourseBatchEvent

/** The batch picker of the practice and assignment screens. Posts CourseBatchEvent with the picked id. */
class CourseBatchCustomDialog {
    fun showDialog(context: Context, list: List<Batche>) =
        showBatchPicker(context, list, "course_batch_name", BatchAdapter::updateCourseBatch) { CourseBatchEvent(it.id) }
}

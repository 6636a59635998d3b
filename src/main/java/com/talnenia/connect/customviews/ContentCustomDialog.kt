package com.talnenia.connect.customviews

import android.content.Context
import com.talnenia.connect.data.model.user.Batche
import com.talnenia.connect.ui.parent.dashboard.BatchAdapter
import com.talnenia.connect.utils.events.BatchEvent

/** The batch picker of the content screen. Posts BatchEvent with the picked id. */
class ContentCustomDialog {
    fun showDialog(context: Context, list: List<Batche>) =
        showBatchPicker(context, list, "current_lecture_batch", BatchAdapter::updateLectureBatch) { BatchEvent(it.id) }
}

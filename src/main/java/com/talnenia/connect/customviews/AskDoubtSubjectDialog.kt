package com.talnenia.connect.customviews

import android.content.Context
import com.talnenia.connect.data.model.user.Batche
import com.talnenia.connect.ui.parent.dashboard.BatchAdapter
import com.talnenia.connect.utils.events.AskDoubtSubjectEvent

/** The subject picker of the ask-a-doubt screen. Posts AskDoubtSubjectEvent with the picked id. */
class AskDoubtSubjectDialog {
    fun showDialog(context: Context, list: List<Batche>) =
        showBatchPicker(context, list, "ask_subject_name", BatchAdapter::updateAskSubject) { AskDoubtSubjectEvent(it.id) }
}

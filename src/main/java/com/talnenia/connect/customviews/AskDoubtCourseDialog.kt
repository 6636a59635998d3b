package com.talnenia.connect.customviews

import android.content.Context
import com.talnenia.connect.data.model.user.Batche
import com.talnenia.connect.ui.parent.dashboard.BatchAdapter
import com.talnenia.connect.utils.events.AskDoubtCourseEvent

/** The course picker of the ask-a-doubt screen. Posts AskDoubtCourseEvent with the picked id. */
class AskDoubtCourseDialog {
    fun showDialog(context: Context, list: List<Batche>) =
        showBatchPicker(context, list, "ask_course_name", BatchAdapter::updateAskCourse) { AskDoubtCourseEvent(it.id) }
}

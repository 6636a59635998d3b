package com.talnenia.connect.customviews

import android.content.Context
import com.talnenia.connect.data.model.user.Batche
import com.talnenia.connect.ui.parent.dashboard.BatchAdapter
import com.talnenia.connect.utils.events.AskDoubtChapterEvent

/** The chapter picker of the ask-a-doubt screen. Posts AskDoubtChapterEvent with the picked id. */
class AskDoubtChapterDialog {
    fun showDialog(context: Context, list: List<Batche>) =
        showBatchPicker(context, list, "ask_chapter_name", BatchAdapter::updateAskChapter) { AskDoubtChapterEvent(it.id) }
}

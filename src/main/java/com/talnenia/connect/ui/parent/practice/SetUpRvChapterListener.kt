package com.talnenia.connect.ui.parent.practice

import android.content.Intent
import com.talnenia.connect.data.model.courses.Courses
import com.talnenia.connect.utils.ChapterSelectListner

/** "Continue" on a subject card of the practice tab: opens the subject's chapters. */
class SetUpRvChapterListener(
    private val courseList: List<Courses>,
    private val fragment: PracticeFragment
) : ChapterSelectListner {
    override fun click(pos: Int) {
        val intent = Intent(fragment.requireContext(), PracticeDetailsActivity::class.java)
        intent.putExtra("subjectid", courseList[pos].id)
        fragment.startActivity(intent)
    }
}

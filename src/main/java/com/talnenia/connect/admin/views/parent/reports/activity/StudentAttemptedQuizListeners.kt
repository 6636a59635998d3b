package com.talnenia.connect.admin.views.parent.reports.activity

import com.talnenia.connect.admin.model.parent.RespFetchStudentAttemptedQuizzes
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.admin.views.parent.reports.fragment.SendStudentReportFragment

/** A tapped attempt opens the sheet that sends its report, with the admin's remarks, to a parent. */
class StudentAttemptedQuizListeners(
    private val list: List<RespFetchStudentAttemptedQuizzes.QuizData>,
    private val activity: ParentReportsActivity
) : EventListeners {
    override fun click(pos: Int) {
        SendStudentReportFragment.newInstance(list[pos].attemptId ?: "", list[pos].quizId ?: "", activity.studentId)
            .show(activity.supportFragmentManager, "SendStudentReport")
    }
}
